/*
 * The notifications this app shows now, by their tags, as Android's NotificationManager reports
 * them, and a way to remove them all.
 */
package notifications

import android.app.NotificationManager
import android.content.Context

object ShownNotifications {
  fun shownIds(context: Context): List<String> =
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications.mapNotNull { it.tag }

  fun clear(context: Context) {
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
  }
}
