/*
 * Checks whether the app may post notifications and, only when it may not, shows a dialog whose
 * OPEN button sends the user to the system settings screen. When notifications are already
 * enabled, nothing is shown.
 */
package wellatra.com.kfashiontiy.firebase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat

import wellatra.com.kfashiontiy.extra.createBaseDialog

class TiyFirebaseNotification {
    companion object {
        fun onChatResult(context: Context) {
            val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
            if (!notificationsEnabled) {
                context.createBaseDialog(title = "Attention",
                                 msg = "Please open the notification bar permission so that you can receive our customer service reply or the latest activities notification.",
                                 positiveText = "OPEN",
                                 positive = {
                                     val intent: Intent = Intent(Settings.ACTION_SETTINGS)
                                     (context as Activity).startActivityForResult(intent, 34952)
                                 }).show()
            }
        }

    }
}
