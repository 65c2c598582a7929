/*
 * Starts MainActivity under Robolectric and prints the registered module names and two module
 * answers. It asserts nothing; it only runs the app's start path.
 */
package ru.cylavio.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's start under Robolectric: `mvn -B test -Dtest=AppStartExample` (see README). */
@RunWith(RobolectricTestRunner::class)
class AppStartExample {
  @Test
  fun start() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val host = (activity.application as MainApplication).reactHost
    // The keys are the names that the modules' definitions give.
    println("Registered modules: ${host.modules.keys.joinToString()}")
    println("CylavioVideoCompress.isUnmetered() = ${host.callNow("CylavioVideoCompress", "isUnmetered").value}")
    println("CylavioRustorePush.isConfigured() = ${host.callNow("CylavioRustorePush", "isConfigured").value}")
  }
}
