// Stand-in for React Native's ReactNativeApplicationEntryPoint: the real one loads the native
// engine's libraries, which cannot load on the JVM, so there is nothing to load here.
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
  fun loadReactNative(context: Context) = Unit
}
