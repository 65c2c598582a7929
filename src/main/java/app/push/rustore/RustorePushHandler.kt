/*
 * Turns a string map from a RuStore push into an expo-notifications request and passes it to
 * `NotificationsService` for display. Title and text come from "title" and "body". Five request
 * fields go into a JSON body, and "category" is applied only when it is non-empty. Any `Throwable`
 * during building or delivery is logged and turned into a false result.
 */
package app.push.rustore

import android.content.Context
import android.util.Log
import expo.modules.notifications.notifications.model.Notification
import expo.modules.notifications.notifications.model.NotificationContent
import expo.modules.notifications.notifications.model.NotificationRequest
import expo.modules.notifications.notifications.triggers.ChannelAwareTrigger
import expo.modules.notifications.service.NotificationsService
import org.json.JSONObject

object RustorePushHandler {

    /**
     * Показывает push через expo-notifications; непустые поля заявки из [data] кладутся в body,
     * непустая category задаёт категорию уведомления.
     *
     * Возвращает true, если push успешно показан; false — если при показе возникло исключение.
     */
    fun showNotification(context: Context, data: Map<String, String?>): Boolean {
        return try {
            val body = JSONObject()
            listOf("requestId", "listingId", "code", "requestNumber", "phone").forEach { key ->
                val value = data[key]
                // Missing or empty values become `JSONObject.NULL`, so the body always has all
                // five keys.
                body.put(key, if (value.isNullOrEmpty()) JSONObject.NULL else value)
            }

            val contentBuilder = NotificationContent.Builder()
                .setTitle(data["title"])
                .setText(data["body"])
                .setBody(body)
                .setAutoDismiss(true)
            data["category"]?.takeIf { it.isNotEmpty() }?.let { contentBuilder.setCategoryId(it) }
            val content = contentBuilder.build()

            // The identifier is "rustore-" plus `data["id"]`. When "id" is absent it falls back to
            // the current epoch milliseconds. The trigger targets the "default" channel.
            val request = NotificationRequest(
                "rustore-${data["id"] ?: System.currentTimeMillis().toString()}",
                content,
                ChannelAwareTrigger("default")
            )
            NotificationsService.receive(context, Notification(request))
            true
        } catch (e: Throwable) {
            Log.w("ExampleRustorePush", "push с кнопками не показан: ${e.message}")
            false
        }
    }
}
