/*
 * Hosts the password-reset flow. onCreate builds the toolbar, then puts the step-one fragment into
 * R.id.fragment_id, and showStep2 later swaps in the step-two fragment carrying the entered email.
 * Back navigation on the toolbar finishes the activity with a cancelled result.
 */
package wellatra.com.kfashiontiy.moudles.user.forgetPass

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getActivityString
import wellatra.com.kfashiontiy.moudles.base.BaseActivity
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

class UserForgetPassActivity : BaseActivity() {
    protected val activityHost: AppCompatActivity
        get() = this
    /**
     * Not assigned here, so anything that reads it, such as SkipToStep1Listener, needs it set
     * first or gets an exception.
     */
    lateinit var mStepper: ForgetPassStepper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_forgetpass)

        // The layout must be set first, because the toolbar and the fragment container are looked
        // up in it.
        initToolbar()
        initView()
        showStep1()
    }

    fun initView() {
    }

    fun initToolbar() {
        val toolbar = findView<Toolbar>(R.id.base_toolbar)
        activityHost.setSupportActionBar(toolbar)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbarTitle)
        val baseToolbarTitle = ContextCompat.getColor(this,R.color.base_toolbar_title)
        toolbarTitle.setTextColor(baseToolbarTitle)
        TranslationCaches.smallCache.translateView(toolbarTitle,activityHost.getActivityString(R.string.user_password_reset_pwd))
        toolbar.setNavigationOnClickListener { v -> cancelAndFinish() }
        toolbar.contentInsetStartWithNavigation = 0
        // Of these three calls the last one wins: home-as-up ends enabled and the system title is
        // hidden, leaving only toolbarTitle visible.
        activityHost.getSupportActionBar()?.setDisplayHomeAsUpEnabled(!true)
        activityHost.getSupportActionBar()?.setDisplayShowTitleEnabled(!true)
        activityHost.getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
    }

    fun cancelAndFinish() {
        // Marks the result as cancelled for any caller that started this activity for a result.
        setResult(RESULT_CANCELED)
        finish()
    }

    fun showStep1() {
        val fragment = UserForgetPass1Fragment()
        replaceFragment(R.id.fragment_id,fragment)
    }

    fun showStep2(email:String) {
        val fragment = UserForgetPass2Fragment()
        // Set before the swap so the step-two fragment already holds the address.
        fragment.emailAddress = email
        replaceFragment(R.id.fragment_id,fragment)
    }
}
