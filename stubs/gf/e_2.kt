// Stand-in for the RuStore push SDK's client (the SDK is served by no registry here). It answers
// from this device's state: push is available when the RuStore app, which delivers the pushes, is
// installed; the token is kept in SharedPreferences until it is deleted.
package gf

import af.a_2
import android.content.Context
import bf.Task
import java.util.UUID

object e_2 {
  private const val RUSTORE_PACKAGE = "ru.vk.store"

  /** The running application, which the SDK starts itself with. */
  private val context: Context
    get() = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context

  private val prefs
    get() = context.getSharedPreferences("rustore_push_client", Context.MODE_PRIVATE)

  fun c(): Task<a_2> = Task(Result.success(if (isAvailable()) a_2.a_3 else a_2.b_3))

  fun g(): Task<String> = whenAvailable {
    prefs.getString("token", null)
      ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
  }

  fun f(): Task<Unit> = whenAvailable { prefs.edit().remove("token").apply() }

  private fun isAvailable() =
    runCatching { context.packageManager.getPackageInfo(RUSTORE_PACKAGE, 0) }.isSuccess

  private fun <T> whenAvailable(work: () -> T): Task<T> = Task(
    if (isAvailable()) runCatching(work) else Result.failure(IllegalStateException("RuStore is not installed"))
  )
}
