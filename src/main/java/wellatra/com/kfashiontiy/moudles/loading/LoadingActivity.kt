/*
 * Launch screen that sets up Firebase, notes whether it was opened from a message, shows a
 * LoadingFragment and then routes to either the guide or the index. openIndex picks the target
 * from a stored guide flag, passes the message state as isToMeiQia, and closes this screen 1.2
 * seconds later. handleDynamicLink stores the incoming link string if it carries a type parameter
 * and opens the index once the lookup finishes.
 */
package wellatra.com.kfashiontiy.moudles.loading

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import app.session.AppKeys
import app.session.StoreHolder
import com.ixlenor.fawholesale.R
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.zeugmasolutions.localehelper.LocaleHelper
import wellatra.com.kfashiontiy.extra.setFadeTransition
import wellatra.com.kfashiontiy.firebase.FirebaseInitializer
import wellatra.com.kfashiontiy.firebase.message.TFMessageUtils
import wellatra.com.kfashiontiy.moudles.base.BaseActivity
import wellatra.com.kfashiontiy.moudles.index.IndexActivity
import java.util.Locale

class LoadingActivity : BaseActivity() {
    private var fromMessage = false
    private fun initFirebase() {
        FirebaseInitializer.checkPlayServices(this)
        FirebaseInitializer.initialize(this)
        TFMessageUtils.yCheckToken(this)
    }
    fun finishWithDelay() {
        // Finishing waits 1200 ms after the next activity is started; any exception thrown by
        // finish is swallowed.
        super.postDelayed(1200) {
            try {
                finish()
            } catch (e: Exception) {

            }
        }
    }
    fun handleDynamicLink() {
        intent?.data ?: return openIndex()  //没有Data不能处理Deep Link
        Firebase.dynamicLinks
            .getDynamicLink(intent)
            .addOnSuccessListener(this@LoadingActivity) { pendingDynamicLinkData ->
                val deepLink: Uri?
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.link
                    val typeCode = deepLink?.getQueryParameter("type")
                    // Only links with a non-empty type query parameter are saved, and the whole
                    // link string is stored, not just the parameter.
                    if (!typeCode.isNullOrEmpty()) {
                        saveInviteCode(pendingDynamicLinkData.link.toString())
                    }
                }
            }
            .addOnFailureListener(this) { e -> }
            .addOnCompleteListener {
                // The complete listener runs after either success or failure, so the index opens
                // once whatever the lookup returns.
                openIndex()
            }
    }
    open fun initIntentState() {
        initFirebase()
        if (intent.extras != null) {
            // An absent messageType defaults to 200, so only an explicit 100 sets fromMessage; the
            // value must parse as an integer.
            val type = intent.extras?.getString("messageType", "200") ?: "0"
            if (type.toInt() == 100) {
                fromMessage = true
            }
        }
    }

    open fun showLoadingFragment() {
        loadRootFragment(R.id.fragment_id, LoadingFragment())
    }

    fun openIndex() {
        val intent = Intent(this, if (StoreHolder.instance().get(LoadingFragment.getGuideKey(), false)) IndexActivity::class.java else GuideActivity::class.java)
        intent.putExtra("isToMeiQia", fromMessage)
        startActivity(intent)
        finishWithDelay()
    }

    fun saveInviteCode(codeString: String?) {
        if (codeString != null) {
            StoreHolder.instance().put(AppKeys.getDynamicLinkUriString(), codeString)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        val current = LocaleHelper.getLocale(this).language
        // A Chinese locale is replaced by English as the default before the activity is created.
        if (current == "zh") {
            val myLocale = Locale("en")
            Locale.setDefault(myLocale)
        }
        setFadeTransition()
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)
        onNewIntent(intent)
        initIntentState()
        showLoadingFragment()
    }

    override fun onBackPressed() {
        // Back presses are blocked on the launch screen.
    }

}
