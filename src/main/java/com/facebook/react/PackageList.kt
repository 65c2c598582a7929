/*
 * The app's autolinked package list: the Expo modules that the React host creates.
 */
package com.facebook.react

import android.app.Application
import app.videocompress.VideoCompressModule
import expo.modules.kotlin.modules.Module
import ru.cylavio.rustorepush.RustorePushModule

class PackageList(@Suppress("UNUSED_PARAMETER") application: Application) {
  val packages: List<Class<out Module>> = listOf(
    VideoCompressModule::class.java,
    RustorePushModule::class.java
  )
}
