// Stand-in for the RuStore SDK's task success listener.
package bf

interface e_2<T> {
  fun b(value: T)
}
