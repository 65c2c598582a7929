/*
 * Exposes a JavaScript module named "CylavioRustorePush" that checks push setup, fetches and deletes
 * the push token, and reads or clears the ids of shown notifications. Setup is judged only by a
 * project id in the app manifest meta-data, and isAvailable answers false before any SDK call when
 * that id is absent. Each async call wraps its promise in a success listener passed to j and an
 * error listener passed to i, and those listeners settle the promise. The companion keeps a weak
 * reference to the live instance, so outside code can emit onMessage and onNewToken events on the
 * main thread.
 */
package ru.cylavio.rustorepush

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import gf.e_2
import java.lang.ref.WeakReference
import notifications.ShownNotifications

class RustorePushModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("CylavioRustorePush")

    Events(
      "onMessage",
      "onNewToken"
    )

    OnCreate {
      moduleRef = WeakReference(this@RustorePushModule)
    }

    OnDestroy {
      // Clears the reference only if it still points at this instance, so a newer instance created
      // before the old one is destroyed keeps receiving events.
      if (moduleRef?.get() === this@RustorePushModule) {
        moduleRef = null
      }
    }

    Function("isConfigured") {
      getProjectId(context) != null
    }

    AsyncFunction("isAvailable") { promise: Promise ->
      if (getProjectId(context) == null) {
        promise.resolve(false)
        return@AsyncFunction
      }
      e_2.c()
        .j(AvailabilitySuccessListener(promise))
        .i(AvailabilityErrorListener(promise))
    }

    AsyncFunction("getToken") { promise: Promise ->
      e_2.g()
        .j(TokenSuccessListener(promise))
        .i(TokenErrorListener(promise))
    }

    AsyncFunction("deleteToken") { promise: Promise ->
      e_2.f()
        .j(DeleteSuccessListener(promise))
        .i(DeleteErrorListener(promise))
    }

    Function("shownIds") {
      ShownNotifications.shownIds(context)
    }

    Function("clearShown") {
      ShownNotifications.clear(context)
    }
  }

  /**
   * Throws ReactContextLost when the React context is gone, so callers never get a null context.
   */
  private val context: Context
    get() = appContext.reactContext ?: throw Exceptions.ReactContextLost()

  companion object {
    // Currently created module instance; events sent from outside are delivered through it
    @Volatile
    private var moduleRef: WeakReference<RustorePushModule>? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun sendEvent(name: String, body: Map<String, Any?>) {
      // The event is dropped silently when no module instance is alive.
      val module = moduleRef?.get() ?: return
      mainHandler.post {
        // Exceptions from emitting are swallowed so the posted runnable cannot crash the main
        // thread.
        runCatching { module.sendEvent(name, body) }
      }
    }

    fun getProjectId(context: Context): String? {
      val info =
        runCatching {
          context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        }.getOrNull() ?: return null
      // A missing or blank value such as "  " returns null and counts as unconfigured.
      return info.metaData?.getString("ru.rustore.sdk.pushclient.project_id")?.takeIf { it.isNotBlank() }
    }
  }
}
