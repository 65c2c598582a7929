// Stand-in for the RuStore push SDK's availability answer: a_3 when push can be delivered here.
package af

sealed class a_2 {
  object a_3 : a_2()

  object b_3 : a_2()
}
