/*
 * Drives the CylavioRustorePush module, its messaging service and RustorePushHandler under
 * Robolectric. RuStore's install state and the manifest project id are set through the package
 * manager's shadow. Tests read module call answers, the NotificationManager's shown notifications
 * and the events passed to the listener. Shown pushes arrive on other threads, so a test that
 * expects one waits for its tag.
 */
package ru.cylavio.rustorepush

import Af.b_2
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContextWrapper
import android.content.pm.PackageInfo
import android.os.Looper
import android.service.notification.StatusBarNotification
import app.push.rustore.RustorePushHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.cylavio.app.callNow
import ru.cylavio.app.runMainLooperUntil
import ru.cylavio.app.startedHost

@RunWith(RobolectricTestRunner::class)
class RustorePushTest {
  private val context = RuntimeEnvironment.getApplication()
  private val manager = context.getSystemService(NotificationManager::class.java)!!
  private val host = startedHost()
  /**
   * Set in an initializer after host, so the listener is in place before any test sends. It
   * records the event name and body and drops the module name.
   */
  private val events = mutableListOf<String>().also { list ->
    host.eventListener = { _, event, body -> list += "$event $body" }
  }
  private val module = "CylavioRustorePush"

  private fun installRustore() =
    shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "ru.vk.store" })

  /**
   * Writes the project id into the app's own manifest metadata, where isConfigured is expected to
   * read it.
   */
  private fun setProjectId(value: String?) =
    shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
      .applicationInfo!!.metaData.putString("ru.rustore.sdk.pushclient.project_id", value)

  private fun shown(tag: String): StatusBarNotification? = manager.activeNotifications.firstOrNull { it.tag == tag }

  private fun awaitShown(tag: String): Notification {
    runMainLooperUntil { shown(tag) != null }
    return shown(tag)!!.notification
  }

  /**
   * Posts a plain notification under the given tag with id 1, as an earlier copy of a push would
   * be.
   */
  private fun olderCopy(tag: String) = manager.notify(tag, 1, Notification.Builder(context, "old").build())

  @Test
  fun moduleCallsAnswerFromManifestAndPushClient() {
    assertEquals(true, host.callNow(module, "isConfigured").value)
    assertEquals(false, host.callNow(module, "isAvailable").value)
    installRustore()
    assertEquals(true, host.callNow(module, "isAvailable").value)

    val token = host.callNow(module, "getToken").value as String
    // A second getToken is expected to return the same token; only deleteToken makes the next one
    // differ.
    assertEquals(token, host.callNow(module, "getToken").value)
    assertEquals(true, host.callNow(module, "deleteToken").value)
    assertNotEquals(token, host.callNow(module, "getToken").value)

    olderCopy("rustore-1")
    assertEquals(listOf("rustore-1"), host.callNow(module, "shownIds").value)
    host.callNow(module, "clearShown")
    assertEquals(emptyList<String>(), host.callNow(module, "shownIds").value)
  }

  @Test
  fun unconfiguredOrUnavailablePushAnswersFalseAndTokenCallsReject() {
    installRustore()
    // A blank id counts as not configured, and push is then expected to be unavailable even with
    // RuStore installed.
    setProjectId("  ")
    assertEquals(false, host.callNow(module, "isConfigured").value)
    assertEquals(false, host.callNow(module, "isAvailable").value)
    setProjectId(null)
    assertEquals(false, host.callNow(module, "isConfigured").value)

    shadowOf(context.packageManager).deletePackage("ru.vk.store")
    // With RuStore removed, both token calls are expected to reject with the same code and
    // message.
    for (call in listOf("getToken", "deleteToken")) {
      val rejected = host.callNow(module, call)
      assertEquals("ERR_RUSTORE_TOKEN", rejected.code)
      assertEquals("RuStore is not installed", rejected.message)
    }
  }

  @Test
  fun eventsAreDroppedWhenNoModuleIsAlive() {
    // destroy runs each module's OnDestroy and empties the host, so RustorePushModule.sendEvent
    // has no live module to go through.
    host.destroy()
    RustorePushModule.sendEvent("onMessage", mapOf("id" to "1"))
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(emptyList<String>(), events)
  }

  @Test
  fun dataOnlyPushIsShownOlderCopyCancelledAndSent() {
    olderCopy("42")
    val service = Robolectric.setupService(CylavioMessagingService::class.java)
    // The message has data only and no notification part. The test expects it shown under
    // "rustore-42", the older copy tagged "42" removed, and the message and token both passed on
    // as events, in call order.
    service.u(b_2(mapOf("id" to "42", "title" to "Заявка", "body" to "Новая")))
    service.v("t2")

    val notification = awaitShown("rustore-42")
    assertEquals("Заявка", notification.extras.getString(Notification.EXTRA_TITLE))
    assertEquals(null, shown("42"))
    assertEquals(listOf("onMessage {id=42, title=Заявка, body=Новая}", "onNewToken {token=t2}"), events)
  }

  @Test
  fun pushWithNotificationPartOrNoTitleIsNotShownButSent() {
    val service = Robolectric.setupService(CylavioMessagingService::class.java)
    olderCopy("7")
    olderCopy("")
    service.u(b_2(mapOf("id" to "7", "title" to "T"), b_2.Notification("T", null)))
    service.u(b_2(mapOf("id" to "")))
    shadowOf(Looper.getMainLooper()).idle()

    // Only the copy tagged with the empty id is left. The copy tagged "7" is removed even though
    // the push with a notification part is not shown. The push without a title shows nothing.
    assertEquals(listOf(""), manager.activeNotifications.map { it.tag })
    assertEquals(listOf("onMessage {id=7, title=T}", "onMessage {id=}"), events)
  }

  @Test
  fun handlerShowsPushThroughExpoNotifications() {
    val data = mapOf("id" to "5", "title" to "Заявка", "body" to "Текст", "requestId" to "r1")
    assertTrue(RustorePushHandler.showNotification(context, data))
    val notification = awaitShown("rustore-5")
    // The extras' body is JSON of the push fields, with null for each field the data lacks.
    val body = "{\"requestId\":\"r1\",\"listingId\":null,\"code\":null,\"requestNumber\":null,\"phone\":null}"
    assertEquals(body, notification.extras.getString("body"))
    assertEquals("Текст", notification.extras.getString(Notification.EXTRA_TEXT))
    assertTrue(notification.flags and Notification.FLAG_AUTO_CANCEL != 0)
  }

  @Test
  fun handlerUsesDefaultChannelWhenPresentAndAnswersFalseOnFailure() {
    manager.createNotificationChannel(NotificationChannel("default", "Default", NotificationManager.IMPORTANCE_HIGH))
    assertTrue(RustorePushHandler.showNotification(context, mapOf("id" to "6", "title" to "T")))
    assertEquals("default", awaitShown("rustore-6").channelId)

    // A wrapper with no base context makes showing fail, and the handler answers false rather than
    // throwing.
    assertFalse(RustorePushHandler.showNotification(ContextWrapper(null), mapOf("title" to "T")))
  }
}
