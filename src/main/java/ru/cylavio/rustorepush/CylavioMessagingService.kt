/*
 * Turns incoming push messages and new tokens into onMessage and onNewToken events on
 * RustorePushModule. Messages that have no notification part but do have a title get a local
 * notification first.
 */
package ru.cylavio.rustorepush

import Af.b_2
import Bf.a_2
import notifications.RustorePushCanceller
import app.push.rustore.RustorePushHandler

class CylavioMessagingService : a_2() {

  override fun u(message: b_2) {
    val data = message.a()
    val notificationId = data["id"]
    val androidNotification = message.b()
    val title = data["title"]

    // Data-only messages with a title are shown locally; everything else counts as handled.
    val notificationHandled = if (androidNotification == null && !title.isNullOrEmpty()) {
      RustorePushHandler.showNotification(applicationContext, data)
    } else {
      true
    }

    // Cancellation needs both a non-empty id and a true result, while onMessage is sent in every
    // case.
    if (notificationHandled && !notificationId.isNullOrEmpty()) {
      RustorePushCanceller.cancelNotification(applicationContext, notificationId)
    }

    RustorePushModule.sendEvent("onMessage", data)
  }

  override fun v(token: String) {
    RustorePushModule.sendEvent("onNewToken", mapOf("token" to token))
  }
}
