/*
 * Removes the notifications shown under the tag of a push's id, such as an older copy of the same
 * push; the copy shown under "rustore-<id>" has another tag and stays.
 */
package notifications

import android.app.NotificationManager
import android.content.Context

object RustorePushCanceller {
  fun cancelNotification(context: Context, id: String) {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.activeNotifications.filter { it.tag == id }.forEach { manager.cancel(it.tag, it.id) }
  }
}
