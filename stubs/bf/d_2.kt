// Stand-in for the RuStore SDK's task failure listener.
package bf

interface d_2 {
  fun a(e: Throwable)
}
