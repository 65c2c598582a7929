// Stand-in for React Native's release levels.
package y6

enum class d_2 { STABLE }
