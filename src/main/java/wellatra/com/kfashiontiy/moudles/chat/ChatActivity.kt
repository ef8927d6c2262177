/*
 * Hosts the chat screen, which is opened through createIntent with a Bundle copied into the intent
 * extras. onCreate reads those extras back and passes the same bundle to a ChatFragment loaded as
 * the root fragment. When a result arrives for ChatLauncher's request code carrying a data URI,
 * TiyFirebaseNotification is told.
 */
package wellatra.com.kfashiontiy.moudles.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ixlenor.fawholesale.R

import wellatra.com.kfashiontiy.firebase.TiyFirebaseNotification
import wellatra.com.kfashiontiy.moudles.base.BaseActivity

class ChatActivity : BaseActivity() {

    /**
     * Extras of the launching intent, or null when it had none; set in onCreate before
     * addChatFragment passes it on.
     */
    private var arguments: Bundle? = null

    companion object {
        fun createIntent(context: Context?, arguments: Bundle?): Intent {
            val intent = Intent(context, ChatActivity::class.java)
            // A null bundle leaves the intent with no extras at all.
            if(arguments != null) {
                intent.putExtras(arguments)
            }
            return intent
        }
    }

    fun prepareData() {

    }

    fun addChatFragment() {
        val fragment = ChatFragment()
        // The fragment gets the activity's extras bundle itself, so the chat_source_type and
        // chat_source_value keys set by ChatLauncher reach it.
        fragment.setArguments(this.arguments)
        loadRootFragment(R.id.fragment_id, fragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with a null data intent or a null data URI are ignored.
        if(requestCode == ChatLauncher.getRequestCode() && data != null && data.data != null) {
            TiyFirebaseNotification.onChatResult(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // Must run before addChatFragment, which reads this field.
        arguments = if (this.intent != null) this.intent.extras else null
        prepareData()
        addChatFragment()
    }

}
