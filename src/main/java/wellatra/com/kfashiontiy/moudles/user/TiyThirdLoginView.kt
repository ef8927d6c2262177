/*
 * A compound view that inflates the Google, Apple and Facebook login buttons and connects them to
 * their sign-in helpers. After construction only the buttons exist. login must be called next: it
 * builds the three helpers from the view's context, hands them the shared success and error
 * callbacks, and only then binds the button clicks. signOut and the click handlers use the
 * helpers, which are lateinit, so calling them before login throws
 * UninitializedPropertyAccessException. The Facebook image button has no flow of its own; it
 * forwards its click to the Facebook LoginButton.
 */
package wellatra.com.kfashiontiy.moudles.user

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat

import com.facebook.login.widget.LoginButton
import com.ixlenor.falibrary.analysis.TEventUser
import com.ixlenor.falibrary.entry.user.UserThird
import com.ixlenor.fawholesale.R

import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.firebase.auth.AppleLoginHelper
import wellatra.com.kfashiontiy.firebase.auth.FacebookLoginHelper
import wellatra.com.kfashiontiy.firebase.auth.GoogleLoginHelper
import wellatra.com.kfashiontiy.moudles.base.BaseFragment

open class TiyThirdLoginView(context: Context?, set: AttributeSet?) : LinearLayout(context, set) {
    /**
     * Holds the constructor context for the Google click analytics event.
     */
    private var mContext: Context? = null

    lateinit var googleBtn: ImageButton //google
    lateinit var appleBtn: ImageButton //apple
    lateinit var facebookImg: ImageButton //facebookImg
    lateinit var facebookBtn: LoginButton //facebook

    /**
     * All three helpers are assigned only inside login, and only when the view's context is
     * non-null.
     */
    lateinit var authGoogle: GoogleLoginHelper
    lateinit var autoFacebook: FacebookLoginHelper
    lateinit var authApple: AppleLoginHelper

    init {
        initViews(context)
    }

    private fun initViews(context: Context?) {
        mContext = context
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so the lookups below search this view.
        val loginLayout = LayoutInflater.from(context).inflate(R.layout.base_widgets_thirdlogin, this)
        googleBtn = loginLayout.findViewById(R.id.login_google)
        appleBtn = loginLayout.findViewById(R.id.login_apple)
        facebookImg = loginLayout.findViewById(R.id.login_facebook)
        facebookBtn = loginLayout.findViewById(R.id.login_button)
    }

    /**
     * Only closes each helper's loading state, and needs login to have run first.
     */
    fun signOut() {
        authGoogle.dismissLoading()
        autoFacebook.dismissLoading()
        authApple.dismissLoading()
    }

    /**
     * 初始化 google、facebook、apple 第三方登录，并绑定各按钮的点击事件
     */
    fun login(fragment: BaseFragment, next: ((UserThird) -> Unit), error: ((Exception) -> Unit)) {
        context?.apply {

            authGoogle = GoogleLoginHelper(this)
            // Registers next and error with the Google helper before any click can start the
            // sign-in.
            authGoogle.login(next, error) //注入google 登录逻辑

            autoFacebook = FacebookLoginHelper(this)
            // The font is set on the Facebook button before the helper is attached to it.
            facebookBtn.typeface = ResourcesCompat.getFont(this, R.font.font_regular)
            autoFacebook.login(facebookBtn, next, error) //注入 facebook 登录界面

            authApple = AppleLoginHelper(this)
            // Apple login is only set up while the fragment is attached to an activity. If the
            // fragment is detached, the helper exists but startLogin is never called.
            fragment.activity?.apply {
                authApple.startLogin(this,next, error) //注入apple 登录界面
            }
        }

        googleBtn.setOnClickAvoidRepeat {
            // Logs the Google login event before starting the sign-in from the fragment.
            TEventUser.login_google_login.commit(mContext)
            authGoogle.startGoogleSignIn(fragment)
        }

        appleBtn.setOnClickAvoidRepeat {
            // The Apple button only acts while the fragment is attached to an activity.
            fragment.activity?.apply {
                authApple.login()
            }
        }

        facebookImg.setOnClickAvoidRepeat {
            // Reuses the Facebook LoginButton's own click, which runs the flow that login set up.
            facebookBtn.performClick()
        }

    }
}
