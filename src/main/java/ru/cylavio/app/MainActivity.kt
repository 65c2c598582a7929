/*
 * Hosts the React Native component "main" and hands its default delegate, with the Fabric setting,
 * to o_2 together with this activity and true. Back presses and theme setup are adjusted around
 * the base ReactActivity behaviour.
 */
package ru.cylavio.app

import Ca.o_2
import android.os.Build
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      o_2(
          this,
          true,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled
          ) {})

  // On Android 11 and below, move the task to the back instead of finishing the activity.
  override fun invokeDefaultOnBackPressed() {
    // moveTaskToBack(false) fails unless this activity is the root of its task, so in that case
    // the default handling runs and the press is not lost.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed();
      }
    } else {
      super.invokeDefaultOnBackPressed();
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // The theme is set before super.onCreate builds the window, and passing null means the base
    // class restores no saved state.
    setTheme(R.style.AppTheme);
    super.onCreate(null)
  }
}
