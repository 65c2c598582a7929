/*
 * Sets up React Native for the whole process. The ReactHost is created lazily from the autolinked
 * package list on first access. onCreate sets the release level, loads React Native and then calls
 * a_2.b, and configuration changes are forwarded to a_2.c.
 */
package ru.cylavio.app

import Ca.a_2
import Ca.h_2
import android.app.Application
import android.content.res.Configuration
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import y6.d_2

class MainApplication : Application(), ReactApplication {

  override val reactHost: ReactHost by lazy {
    h_2.b(applicationContext, PackageList(this).packages)
  }

  override fun onCreate() {
    super.onCreate()
    // Both branches give d_2.STABLE, because "stable" upper-cases to that constant's name.
    val releaseLevel = try {
      d_2.valueOf("stable".uppercase())
    } catch (e: IllegalArgumentException) {
      d_2.STABLE
    }
    DefaultNewArchitectureEntryPoint.releaseLevel = releaseLevel
    ReactNativeApplicationEntryPoint.loadReactNative(this)
    a_2.b(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    a_2.c(this, newConfig)
  }
}
