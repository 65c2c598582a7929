// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the release level the app sets and
// the Fabric setting its activity delegate reads.
package com.facebook.react.defaults

import y6.d_2

object DefaultNewArchitectureEntryPoint {
  lateinit var releaseLevel: d_2
  val fabricEnabled: Boolean = true
}
