package ru.cylavio.app

import android.os.Looper
import com.facebook.react.ReactHost
import expo.modules.kotlin.Promise
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A JavaScript caller's promise: keeps what the module settled it with. */
class RecordingPromise : Promise {
  var settled = false
  var value: Any? = null
  var code: String? = null
  var message: String? = null

  override fun resolve(value: Any?) {
    settled = true
    this.value = value
  }

  override fun reject(code: String, message: String?, cause: Throwable?) {
    settled = true
    this.code = code
    this.message = message
  }
}

/** The app's React host, started as MainActivity's start starts it. */
fun startedHost(): ReactHost =
  (RuntimeEnvironment.getApplication() as MainApplication).reactHost.also { it.start() }

/** Calls a module function as JavaScript would and runs what it posted to the main looper. */
fun ReactHost.callNow(module: String, function: String, vararg args: Any?): RecordingPromise =
  RecordingPromise().also {
    call(module, function, it, *args)
    shadowOf(Looper.getMainLooper()).idle()
  }

/**
 * Runs the main looper, moving Android's clock on, until [done] or 30 s have passed: media3 and
 * expo-notifications work on their own threads, and media3's wait on that clock.
 */
fun runMainLooperUntil(done: () -> Boolean) {
  val deadline = System.currentTimeMillis() + 30_000
  while (!done() && System.currentTimeMillis() < deadline) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    Thread.sleep(10)
  }
}
