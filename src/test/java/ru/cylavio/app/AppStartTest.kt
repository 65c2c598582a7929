/*
 * Checks MainActivity's start under Robolectric: the release level, the theme, how the delegate is
 * wrapped and which modules are created. It also checks how a back press depends on the SDK level
 * and on whether the activity is the task's root.
 */
package ru.cylavio.app

import Ca.o_2
import android.os.Build
import android.os.Looper
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import ru.cylavio.rustorepush.RustorePushModule
import y6.d_2

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  private val sdk = Build.VERSION.SDK_INT

  /**
   * The back press test changes SDK_INT by reflection; restoring it after each test keeps that
   * change out of later tests.
   */
  @After
  fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

  @Test
  fun startWrapsDefaultDelegateAndCreatesBothModules() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val host = (activity.application as MainApplication).reactHost

    assertEquals(d_2.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    assertEquals(R.style.AppTheme, shadowOf(activity).callGetThemeResId())
    val wrapper = activity.reactActivityDelegate as o_2
    assertTrue(wrapper.delegate is DefaultReactActivityDelegate)
    assertEquals("main", wrapper.mainComponentName)
    assertEquals(setOf("CylavioVideoCompress", "CylavioRustorePush"), host.modules.keys)

    // RustorePushModule's OnCreate registered the instance that outside events go through.
    val events = mutableListOf<String>()
    host.eventListener = { module, event, body -> events += "$module.$event $body" }
    RustorePushModule.sendEvent("onNewToken", mapOf("token" to "t1"))
    // The main looper is run before checking, so an event posted there has been delivered.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf("CylavioRustorePush.onNewToken {token=t1}"), events)
  }

  @Test
  fun backPressMovesTaskBackUpToAndroid11AndFinishesAfter() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    // At the SDK level the run starts with, a back press is expected to finish the activity
    // without moving the task back.
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
    assertFalse(shadowOf(activity).isTaskMovedToBack)

    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    // The first press left the activity finishing, so that flag is reset before checking the
    // Android 11 case.
    shadowOf(activity).resetIsFinishing()
    shadowOf(activity).setIsTaskRoot(true)
    activity.onBackPressed()
    assertTrue(shadowOf(activity).isTaskMovedToBack)
    assertFalse(activity.isFinishing)

    // Not the task's root: moveTaskToBack fails and the default still runs.
    val other = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // SDK_INT is still R from the case above.
    shadowOf(other).setIsTaskRoot(false)
    other.onBackPressed()
    assertTrue(other.isFinishing)
  }
}
