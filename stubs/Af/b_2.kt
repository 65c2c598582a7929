// Stand-in for the RuStore push SDK's message: a() its data, b() its notification part, if any.
package Af

class b_2(private val data: Map<String, String>, private val notification: Notification? = null) {
  fun a(): Map<String, String> = data

  fun b(): Notification? = notification

  class Notification(val title: String?, val body: String?)
}
