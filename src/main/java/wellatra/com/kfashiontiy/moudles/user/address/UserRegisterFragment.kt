/*
 * Runs the sign-up screen: onCreateView inflates the form, and initViews wires the fields, the
 * register button, the third-party login view and the terms text. The register button validates
 * the name, email and password fields and then sends an email registration with a twice MD5-hashed
 * password. Third-party logins come in through handleThirdLogin, and the Google result arrives
 * through onActivityResult. On success the returned user info is stored in the user manager, the
 * host activity gets RESULT_OK and the fragment pops itself. The single menu action switches to
 * UserLoginFragment.
 */
package wellatra.com.kfashiontiy.moudles.user.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.ixlenor.falibrary.analysis.TEventUser
import com.ixlenor.falibrary.apks.AppSettings
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.entry.user.UserThird
import com.ixlenor.falibrary.utils.MD5Utils
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.user.EmailRegisterRequest
import com.ixlenor.falibrary.web.user.ThirdPartyLoginRequest
import com.ixlenor.falibrary.web.user.UserInfoResponse
import com.ixlenor.fawholesale.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import com.mikepenz.iconics.utils.sizeDp
import app.session.ServiceLocator
import wellatra.com.kfashiontiy.extra.createActionIconWithDefaults
import wellatra.com.kfashiontiy.extra.createFragmentDialog
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.getFormattedString
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.yContextNull
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showCloseDialog
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.extra.validateEditTexts
import wellatra.com.kfashiontiy.firebase.auth.GoogleLoginHelper
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.user.TiyThirdLoginView
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.widgets.edittext.EmailValidator
import wellatra.com.kfashiontiy.widgets.edittext.MetLengthValidate
import wellatra.com.kfashiontiy.widgets.edittext.NonEmptyValidator
import wellatra.com.kfashiontiy.widgets.edittext.PasswordLengthValidator
import wellatra.com.kfashiontiy.widgets.edittext.PasswordMaterialEditText
import wellatra.com.kfashiontiy.widgets.edittext.TiyEditText

@Suppress("RedundantVisibilityModifier")
public class UserRegisterFragment : BaseFragment() {
    /**
     * The lateinit views are assigned in initEditTexts and initViews, both reached from
     * onCreateView, so no other method may touch them before the view is created.
     */
    lateinit var emailET: TiyEditText
    lateinit var passwordLayout: PasswordMaterialEditText
    lateinit var firstNameET: TiyEditText
    lateinit var lastNameET: TiyEditText
    lateinit var couponCodeET: TiyEditText
    lateinit var thirdLoginView: TiyThirdLoginView
    /**
     * Builds the consent sentence only after the large translation cache answers; any fragment
     * with no translation falls back to its English source text.
     */
    private fun initTermsView() {
        val termsView = findView(R.id.login_terms_condition) as TextView
        // Without LinkMovementMethod the click spans below would draw but never receive taps.
        termsView.movementMethod = LinkMovementMethod.getInstance()

        val text1 = "By continuing means you accept our "
        val text2 = "Terms of Use"
        val text3 = "Privacy Policy"
        val text4 = " and "

        TranslationCaches.getLargeCache()
                .translateList(listOf(text1, text2, text3, text4)) { result ->
                    val builder = SpanUtils.with(termsView)
                    builder.append((result[text1] ?: text1))
                    builder.append((result[text2] ?: text2))
                    // setClickSpan styles the segment appended just before it, so the append order
                    // decides which words are links: text2 and then text3.
                    builder.setClickSpan(ColorUtils.getColor(R.color.colorPrimary), false, View.OnClickListener {
                        startActivityForResult(BrowserActivity.newIntent(activity, "Terms and Conditions", "https://docs.store.example/terms-and-privacy/terms-and-conditions"), 9527)
                    })
                    builder.append((result[text4] ?: text4))
                    builder.append((result[text3] ?: text3))
                    builder.setClickSpan(ColorUtils.getColor(R.color.colorPrimary), false, View.OnClickListener {
                        startActivityForResult(BrowserActivity.newIntent(activity, "Privacy Policy", "https://docs.store.example/terms-and-privacy/privacy-policy"), 9528)
                    })
                    builder.create()
                }
    }

    /**
     * Sets RESULT_OK before popping so the caller sees success, then reads the stored user info,
     * which handleThirdLogin has already saved.
     */
    private fun finishWithSignIn() {
        activity?.setResult(Activity.RESULT_OK)
        popBackStackOrFinish()
        ServiceLocator.getUserManager().getUserInfo()?.apply {
            // user state 110 opens the US_ACTIVIE settings screen
            if (userState == 110) {
                startActivity(getUserIntent(USetting.US_ACTIVIE))
            }
        }
    }

    /**
     * Shows progress and sends the third-party credentials; nothing is sent when the fragment has
     * no context.
     */
    private fun handleThirdLogin(third: UserThird) {
        showDefaultProgress()
        context?.apply {
            CardApi.loginThirdParty(this, ThirdPartyLoginRequest(third), object : ResultCallback<UserInfoResponse> {
                override fun onResult(response: UserInfoResponse) {
                    // The reply may arrive after the fragment is detached, and touching views or
                    // the user manager then is skipped entirely.
                    if (!isAttached()) {
                        return
                    }
                    if (response.isSuccess) {
                        ServiceLocator.getUserManager().setUserInfo(response.getUserInfo())
                        // A third-party login clears the stored email, while email registration
                        // stores it with setEmail.
                        ServiceLocator.getUserManager().clearEmail()
                        ServiceLocator.getUserManager().setLoginMethod(response.getUserInfo().userLoginType)
                        completeSignIn()
                    } else {
                        dismissProgress()
                        checkErrorResponse(response)
                    }
                }
            })
        }
    }

    /**
     * Hashes the trimmed password twice, sends it with the trimmed email, names and coupon code,
     * and handles the reply in three ways depending on the coupon.
     */
    private fun signUpToServer() {
        showDefaultProgress()
        val md5TwicePwd = MD5Utils.md5(MD5Utils.md5(passwordLayout.materialET.text.toString().trim()))

        context?.apply {
            CardApi.registerEmail(this, EmailRegisterRequest(emailET.text.toString().trim(), md5TwicePwd, firstNameET.text.toString().trim(), lastNameET.text.toString().trim(), couponCodeET.text.toString().trim()), object : ResultCallback<UserInfoResponse> {
                override fun onResult(response: UserInfoResponse) {
                    if (!isAttached()) {
                        return
                    }
                    if (response.isSuccess) {
                        // The stored user keeps the double hash, not the plain password, so later
                        // comparisons must hash the same way.
                        response.getUserInfo().passWord = md5TwicePwd
                        // An empty coupon field skips straight to the plain success path at the
                        // else branch.
                        if (couponCodeET.text.toString().trim().length > 0) {
                            val couponResponse = response.getCouponResponse()
                            val coupon: KCoupon? = couponResponse?.coupon
                            if (couponResponse?.isSuccess == true) {
                                showTranslatedToast(getFormattedString(R.string.user_coupon_applied_succ, coupon?.amountTitle ?: ""))
                                // On an applied coupon the toast shows its amount title, the
                                // coupon list is refetched, and the US_ACTIVIE screen opens before
                                // finishing.
                                ServiceLocator.couponManager().fetchCoupons(activity)
                                startActivity(getUserIntent(USetting.US_ACTIVIE))
                                activity?.setResult(Activity.RESULT_OK)
                                popBackStackOrFinish()
                            } else {
                                // A rejected coupon does not block registration: a non-cancelable
                                // dialog is shown, and its continue button runs the same finish
                                // steps. The dialog appears only if the translation callback
                                // returns non-null text.
                                TranslationCaches.getSmallCache().translateText(getStringById(R.string.user_apply_failure)) { error ->
                                    error?.apply {
                                        createFragmentDialog(msg = this, positiveText = getStringById(R.string.y_continue),
                                                positive = {
                                                    startActivity(getUserIntent(USetting.US_ACTIVIE))
                                                    activity?.setResult(Activity.RESULT_OK)
                                                    popBackStackOrFinish()
                                                })?.apply { setCancelable(false) }?.show()
                                    }
                                }

                            }
                        } else {
                            startActivity(getUserIntent(USetting.US_ACTIVIE))
                            activity?.setResult(Activity.RESULT_OK)
                            popBackStackOrFinish()
                        }
                        // This save runs after every successful branch, including the dialog case,
                        // so the user is already stored before the dialog is answered.
                        response.getUserInfo().passWord = md5TwicePwd
                        ServiceLocator.getUserManager().setUserInfo(response.getUserInfo())
                        ServiceLocator.getUserManager().setLoginMethod(response.getUserInfo().userLoginType)
                        ServiceLocator.getUserManager().setEmail(response.getUserInfo().userEmailAddress)
                    } else {
                        checkErrorResponse(response)
                    }
                    // Progress is dismissed on both success and failure, after the branches above.
                    dismissProgress()
                }
            })
        }

    }

    override fun onNavigationClick() {
        // Hides the keyboard before popping so it does not stay on screen over the previous page.
        hideSoftKeyboardDelayed()
        popBackStackOrFinish()
    }

    /**
     * Dismisses progress before finishWithSignIn leaves the screen.
     */
    private fun completeSignIn() {
        dismissProgress()
        finishWithSignIn()
    }

    /**
     * Validators are added inside the translation callbacks, and only when the translated text is
     * non-null. Until then validateEditTexts has no rules for these fields.
     */
    fun initEditTexts() {
        firstNameET = findView(R.id.register_name) as TiyEditText
        lastNameET = findView(R.id.register_name2) as TiyEditText
        emailET = findView(R.id.social_tools_facebook) as TiyEditText
        passwordLayout = findView(R.id.login_password) as PasswordMaterialEditText
        couponCodeET = findView(R.id.coupon_code) as TiyEditText

        TranslationCaches.getSmallCache().translateText("At most 100 characters") { error ->
            error?.let {
                firstNameET.addValidator(NonEmptyValidator(""))
                // Names use a less-than-50 length check with the translated message as its error
                // text.
                firstNameET.addValidator(MetLengthValidate(MetLengthValidate.RatioWay.lt, 50, it))

                lastNameET.addValidator(NonEmptyValidator(""))
                lastNameET.addValidator(MetLengthValidate(MetLengthValidate.RatioWay.lt, 50, it))
            }
        }
        TranslationCaches.getSmallCache().translateText("At most 150 characters") { error ->
            error?.let {
                emailET.addValidator(NonEmptyValidator(""))
                emailET.addValidator(EmailValidator(context))
                // The email gets a less-than-100 check after the empty and format checks.
                emailET.addValidator(MetLengthValidate(MetLengthValidate.RatioWay.lt, 100, it))

                // The password is capped at 50 typed characters and also gets a less-than-50
                // check, so the longest accepted value is 49 characters.
                passwordLayout.materialET.setMaxCharacters(50)
                passwordLayout.materialET.addValidator(NonEmptyValidator(""))
                passwordLayout.materialET.addValidator(PasswordLengthValidator(context))
                passwordLayout.materialET.addValidator(MetLengthValidate(MetLengthValidate.RatioWay.lt, 50, it))
            }
        }
    }

    /**
     * Sets a 14dp close icon, then binds the views. initEditTexts must run before the click
     * handler, which reads the fields it assigns.
     */
    fun initViews() {
        toolbar?.apply {
            navigationIcon = createActionIconWithDefaults(Ionicons.Icon.ion_android_close, getFragmentColor(R.color.base_toolbar_title))
                    ?.apply { sizeDp = 14 }
        }
        bindClickView(R.id.register_parent)
        initEditTexts()
        val btnRegister = findView<View>(R.id.btn_register)
        btnRegister.setOnClickAvoidRepeat {
            // The coupon field is not validated, because it is optional and only checked for
            // emptiness in signUpToServer.
            if (validateEditTexts(firstNameET, lastNameET, emailET, passwordLayout.materialET)) {
                signUpToServer()
            }
        }
        //third party login
        thirdLoginView = findView(R.id.third_login_layout) as TiyThirdLoginView
        // Success hands the account to handleThirdLogin, and failure shows the generic error
        // dialog.
        thirdLoginView.login(this, { handleThirdLogin(it) }, { showLoginError(it?.message) })
        thirdLoginView.apply {
            // The third-party buttons are hidden unless the app settings enable them for the login
            // page.
            visibility = if (AppSettings.accessor.loginPage.thirdLoginSupport) View.VISIBLE else View.GONE
        }
        initTermsView()
    }

    /**
     * The dialog text always comes from the login_user_login_error resource, whatever message
     * holds. It returns early when the fragment has no context.
     */
    fun showLoginError(message: String?) {
        if (yContextNull()) {
            return
        }
        val errorDialogText = "${getString(R.string.login_user_login_error)}"
        showCloseDialog(errorDialogText)
        dismissProgress()
    }

    fun initExtras() {}

    override fun initImmersionBar() {
        super.initImmersionBar()
    }

    /**
     * Every result is first forwarded to the third-party view's callback manager. Then only the
     * Google request code is handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        thirdLoginView.autoFacebook.callbackManager.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GoogleLoginHelper.getRequestCode()) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // Google sign-in succeeded, hand the account token to the auth helper
                val account = task.getResult(ApiException::class.java)
                // A successful Google account passes its id token and id to the helper, which
                // completes the login flow.
                thirdLoginView.authGoogle.signInWithGoogleToken(account.idToken, account.id)
            } catch (e: ApiException) {
                // A user cancel only dismisses the loading indicator, while any other ApiException
                // shows the error dialog.
                if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    thirdLoginView.authGoogle.dismissLoading()
                } else {
                    showLoginError("")
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first replaces any inherited menu items with the single sign-in action.
        menu.clear()
        menu.add(R.string.menu_sign_in).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with a null parent, so the layout's root parameters are not applied against a
        // container.
        rootView = inflater.inflate(R.layout.f_user_register, null)
        // The toolbar is set up before initViews, which sets its navigation icon.
        toolbar = super.initToolBarWithTitle("", true)
        initExtras()
        initViews()
        return rootView!!
    }

    override fun onDestroy() {
        super.onDestroy()
        // Signs out the third-party sessions when the fragment is destroyed.
        thirdLoginView.signOut()
    }

    /**
     * The item is not checked by id: any selection logs the join event and opens the login
     * fragment.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        TEventUser.login_join_us.commit(activity)
        startFragment(UserLoginFragment())
        return super.onOptionsItemSelected(item)
    }
}
