/*
 * Opens the chat screen for a logged-in user, passing a source type and value as extras, and sends
 * anyone else to the login screen. The request code exposed here is the one both activities
 * compare in onActivityResult. openChat returns the launcher so calls can be chained.
 */
package wellatra.com.kfashiontiy.moudles.chat

import android.content.Context
import android.os.Bundle

import app.session.ServiceLocator

import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity

class ChatLauncher(private var context: Context?) {
    /**
     * Reused across calls and cleared before each fill, so no keys from an earlier openChat
     * remain.
     */
    private val extras: Bundle = Bundle()

    companion object {
        fun getRequestCode(): Int {
            return REQUEST_CODE
        }

        private val REQUEST_CODE = 9521
    }

    fun openChat(sourceType: Int, sourceValue: String?): ChatLauncher {
        if (ServiceLocator.getUserManager().isLoggedIn()) {
            extras.clear()
            extras.putInt("chat_source_type", sourceType)
            extras.putString("chat_source_value", sourceValue)
            // With a null context nothing is started.
            context?.let {
                it.startActivity(ChatActivity.createIntent(it, this.extras))
            }
        } else {
            context?.let {
                it.startActivity(UserActivity.createIntent(it, USetting.US_LOGIN))
            }
        }
        return this
    }
}
