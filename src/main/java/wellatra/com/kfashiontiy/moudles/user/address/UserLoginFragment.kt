/*
 * Drives the email and third-party sign-in screen: it prefills the form from the stored user,
 * checks the fields, sends a login request and, on success, saves the returned user in the user
 * manager before closing with RESULT_OK. onCreateView must load the stored user before initViews,
 * because the prefill in setupEditTexts reads it. Email logins go through submitLogin. Social
 * logins come from TiyThirdLoginView callbacks and from onActivityResult, and all of them end in
 * loginWithThirdParty. Both paths share the progress dialog, the isAttached guard and
 * loginSuccessful, which also starts a bank-card refresh and, for email logins, a chat-unread
 * sync.
 */
package wellatra.com.kfashiontiy.moudles.user.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SpanUtils
import com.ixlenor.falibrary.analysis.TEventUser
import com.ixlenor.falibrary.apks.AppSettings
import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.falibrary.entry.user.UserThird
import com.ixlenor.falibrary.utils.MD5Utils
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.api.ChatRequests
import com.ixlenor.falibrary.web.bankcard.BankCardListResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.chat2.ChatUnreadResponse
import com.ixlenor.falibrary.web.user.EmailLoginRequest
import com.ixlenor.falibrary.web.user.ThirdPartyLoginRequest
import com.ixlenor.falibrary.web.user.UserInfoResponse
import com.ixlenor.fawholesale.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import com.mikepenz.iconics.utils.sizeDp

import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.createActionIconWithDefaults
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.findButton
import wellatra.com.kfashiontiy.extra.findTextView
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getFormattedString
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.yContextNull
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.extra.setChatMsgNum
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showCloseDialog
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.showProgressDialog
import wellatra.com.kfashiontiy.extra.validateEditTexts
import wellatra.com.kfashiontiy.firebase.auth.GoogleLoginHelper
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.user.TiyThirdLoginView
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.forgetPass.UserForgetPassActivity
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.widgets.edittext.EmailValidator
import wellatra.com.kfashiontiy.widgets.edittext.MetLengthValidate
import wellatra.com.kfashiontiy.widgets.edittext.NonEmptyValidator
import wellatra.com.kfashiontiy.widgets.edittext.PasswordLengthValidator
import wellatra.com.kfashiontiy.widgets.edittext.PasswordMaterialEditText
import wellatra.com.kfashiontiy.widgets.edittext.TiyEditText

import app.session.ServiceLocator
import wellatra.com.kfashiontiy.firebase.message.TFMessageUtils
import app.store.UserCache
import app.event.bus.core.live.LiveBus

import java.util.HashMap

class UserLoginFragment : BaseFragment() {

    /**
     * Snapshot of the stored user, read once by loadUserInfo. hasSavedEmailLogin and
     * encryptedPassword compare against it, and it is changed in place when an email login fails.
     */
    private var userInfo: UserInfo? = null
    /**
     * Defaults to true, so a saved email login is prefilled unless setRememberLogin(false) is
     * called before the views are set up.
     */
    private var rememberLogin = true
    /**
     * The lateinit view fields below are assigned in initViews or setupEditTexts. Any use before
     * onCreateView has run throws UninitializedPropertyAccessException.
     */
    lateinit var emailField: TiyEditText
    lateinit var passwordField: TiyEditText
    lateinit var thirdLoginView: TiyThirdLoginView
    lateinit var loginTypeTextView: TextView
    private lateinit var forgetButton: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so the root layout's own layout params are not applied
        // against a container.
        rootView = inflater.inflate(R.layout.f_user_sign_in, null)
        initToolBarWithTitle("", true)?.also {
            val closeIcon = createActionIconWithDefaults(
                Ionicons.Icon.ion_android_close, getFragmentColor(R.color.base_toolbar_arrow_back)
            )
            // The close icon is shrunk to 14dp before it replaces the toolbar's navigation icon;
            // the null-safe apply skips this when no icon could be built.
            closeIcon?.apply { sizeDp = 14 }
            it.navigationIcon = closeIcon
        }
        // Must come before initViews: setupEditTexts calls hasSavedEmailLogin, which reads
        // userInfo.
        loadUserInfo()
        initViews()

        val next = { userThird: UserThird -> loginWithThirdParty(userThird) }
        val error = { exception: Exception? -> showLoginError(exception?.message) }
        return rootView
    }

    fun initViews() {
        (findView(R.id.user_login_root) as LinearLayout).getRootView().setBackgroundColor(
            context.resolveColor(R.color.y_white)
        )
        bindClickView(R.id.login_parent)
        setupEditTexts()
        val textview = findButton(R.id.btn_login)
        val s: String = getStringById(R.string.login_hint_sign_in_btn)
        TranslationCaches.largeCache.translateView(textview, s)
        // The login button submits only when both fields pass their validators. The same check
        // guards the keyboard GO action in setupEditTexts.
        textview.setOnClickAvoidRepeat {
            if (validateEditTexts(emailField, passwordField)) {
                submitLogin()
            }
        }

        forgetButton = findButton(R.id.forget_password)
        forgetButton.setOnClickAvoidRepeat {
            TEventUser.login_forget_password.commit(activity)
            // Request code 34 is not matched in onActivityResult, so that result is only passed on
            // to super and the Facebook callback manager.
            startActivityForResult(Intent(context, UserForgetPassActivity::class.java), 34)
        }

        val linearLayout = findView(R.id.bottomlayout) as LinearLayout
        // Registered against the activity's window; onDestroyView unregisters it, which keeps a
        // stale listener from outliving this view.
        KeyboardUtils.registerSoftInputChangedListener(
            requireActivity(), KeyboardVisibilityListener(
                linearLayout
            )
        )

        thirdLoginView = findView(R.id.third_login_layout) as TiyThirdLoginView
        // Both the success and failure lambdas call back into this fragment: a success goes to
        // loginWithThirdParty and a failure shows the generic login error dialog.
        thirdLoginView.login(this,
            { userThird: UserThird -> loginWithThirdParty(userThird) },
            { exception: Exception? -> showLoginError(exception?.message) })
        thirdLoginView.visibility =
            if (AppSettings.accessor.loginPage.thirdLoginSupport) View.VISIBLE else View.GONE
        setupTermsText()
        loginTypeTextView = findTextView(R.id.user_login_type_textview)
        // Picks the hint from the last stored login method. Facebook, Google and Apple each show
        // their own string. None hides the label, though its text is still set below. Any other
        // method, for example an email login, shows the email held by UserCache.
        val loginMethodText: String = when (ServiceLocator.getUserManager().getLoginMethod()) {
            UserInfo.UserLoginMethod.UserLoginMethodFacebook -> {
                loginTypeTextView.visibility = View.VISIBLE
                getStringById(R.string.login_choose_facebook)
            }
            UserInfo.UserLoginMethod.UserLoginMethodGoogle -> {
                loginTypeTextView.visibility = View.VISIBLE
                getStringById(R.string.login_choose_google)
            }
            UserInfo.UserLoginMethod.UserLoginMethodApple -> {
                loginTypeTextView.visibility = View.VISIBLE
                getStringById(R.string.login_choose_apple)
            }
            UserInfo.UserLoginMethod.UserLoginMethodNone -> {
                loginTypeTextView.visibility = View.GONE
                ""
            }
            else -> {
                loginTypeTextView.visibility = View.VISIBLE
                UserCache().getEmail().toString()
            }
        }
        TranslationCaches.largeCache.translateView(
            loginTypeTextView,
            getFormattedString(
                R.string.login_singn_with,
                loginMethodText
            )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is handed to the Facebook callback manager first. Only the Google
        // request code gets further handling here.
        thirdLoginView.autoFacebook.callbackManager.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GoogleLoginHelper.getRequestCode()) {
            handleGoogleSignInResult(data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared first, so the sign-up action is the only item shown, whatever the
        // host added.
        menu.clear()
        menu.add(getStringById(R.string.menu_sign_up)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        TEventUser.login_join_us.commit(activity)
        // Any selected menu item opens registration. The only item added here is the sign-up
        // action.
        startFragment(UserRegisterFragment())
        return super.onOptionsItemSelected(item)
    }

    override fun onNavigationClick() {
        // Marks the login as cancelled before leaving, so the caller can tell a close apart from
        // the RESULT_OK set in finishWithResult.
        activity?.setResult(Activity.RESULT_CANCELED)
        hideSoftKeyboardDelayed()
        popBackStackOrFinish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Signs the third-party providers out when the fragment is destroyed.
        thirdLoginView.signOut()
    }

    override fun onDestroyView() {
        activity?.window?.let { KeyboardUtils.unregisterSoftInputChangedListener(it) }
        super.onDestroyView()
    }

    // Hides the bottom layout while the soft keyboard is shown
    private class KeyboardVisibilityListener(private val bottomLayout: LinearLayout) :
        KeyboardUtils.OnSoftInputChangedListener {
        /**
         * A height of 0 means the keyboard has closed, and the bottom layout is shown again.
         */
        override fun onSoftInputChanged(height: Int) {
            if (height > 0) {
                bottomLayout.visibility = View.GONE
            } else {
                bottomLayout.visibility = View.VISIBLE
            }
        }
    }

    private fun setupEditTexts() {
        // The email field is looked up by this id; the password field is the inner edit text of
        // the PasswordMaterialEditText wrapper.
        emailField = findView(R.id.social_tools_facebook) as TiyEditText
        val materialEditText = (findView(R.id.login_password) as PasswordMaterialEditText)
        passwordField = materialEditText.materialET
        passwordField.setMaxCharacters(50)
        // The email validators are added only when the translation callback delivers a non-null
        // text. With null, the field is left without validators and validateEditTexts has nothing
        // to check on it.
        TranslationCaches.smallCache.translateText("Must be 1-100 characters") { text -> if (text != null) {
            emailField.addValidator(NonEmptyValidator(context))
            emailField.addValidator(EmailValidator(context))
            emailField.addValidator(
                MetLengthValidate(
                    MetLengthValidate.RatioWay.lt,
                    100, text
                )
            )
        }
        }
        // The password validators follow the same rule: they are attached only when the translated
        // message is non-null. The length validator uses 50, matching the 50-character cap set
        // above.
        TranslationCaches.smallCache.translateText("Must be 1-100 characters") { text1 -> if (text1 != null) {
        passwordField.addValidator(
            NonEmptyValidator(
                getStringById(
                R.string.user_password_character
            ))
        )
        passwordField.addValidator(PasswordLengthValidator(context))
        passwordField.addValidator(
            MetLengthValidate(
                MetLengthValidate.RatioWay.lt,
                50, text1
            )
        )
        }
        }
        // A saved email login fills in the stored email and the stored password. The stored
        // password is already the hashed value, and encryptedPassword recognises it and sends it
        // unchanged. The image view on the wrapper is hidden in that case and shown again when the
        // field starts empty.
        if (hasSavedEmailLogin() && isRememberLogin) {
            emailField.setText(userInfo?.userEmailAddress, TextView.BufferType.NORMAL)
            passwordField.setText(userInfo?.passWord, TextView.BufferType.NORMAL)
            materialEditText.materialPassImgView.visibility = View.GONE
        } else {
            // Without a saved email login, only the email from the user manager is prefilled and
            // the password is cleared.
            emailField.setText(ServiceLocator.getUserManager().getEmail(), TextView.BufferType.NORMAL)
            passwordField.setText("", TextView.BufferType.NORMAL)
            materialEditText.materialPassImgView.visibility = View.VISIBLE
        }
        passwordField.setImeOptions(EditorInfo.IME_ACTION_GO)
        passwordField.setOnEditorActionListener(TextView.OnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                if (validateEditTexts(emailField, passwordField)) {
                    submitLogin()
                }
                // The GO action submits after validation and still returns false, so the event is
                // not reported as consumed.
                return@OnEditorActionListener false
            }
          false
        })
    }

    private fun setupTermsText() {
        val termsText = findView(R.id.login_terms_condition) as TextView
        termsText.setMovementMethod(LinkMovementMethod.getInstance())
        val keys: MutableList<String> = ArrayList()
        val termsOfUse = "By continuing means you accept our "
        keys.add(termsOfUse)
        val privacyPolly = "Terms of Use"
        keys.add(privacyPolly)
        val privacyPolly1 = "Privacy Policy"
        keys.add(privacyPolly1)
        val privacyPolly2 = " and "
        keys.add(privacyPolly2)
        // Translates all four fragments in one call, and each lookup falls back to the English key
        // if no translation comes back. setClickSpan styles the span appended just before it, so
        // only "Terms of Use" and "Privacy Policy" are clickable. Each opens BrowserActivity with
        // a URL from the login-page settings.
        TranslationCaches.largeCache.translateList(keys) { map: HashMap<String, String> ->
            val spanUtils = SpanUtils.with(termsText)
            spanUtils.append(map[termsOfUse] ?: termsOfUse)
            spanUtils.append(map[privacyPolly] ?: privacyPolly)
                .setClickSpan(ColorUtils.getColor(R.color.colorPrimary),
                    false, View.OnClickListener { v: View? -> startActivityForResult(
                        BrowserActivity.newIntent(
                            getActivity(),
                            "Terms and Conditions",
                            AppSettings.accessor.loginPage.termsOfUse
                        ), 9527
                    ) })
            spanUtils.append(map[privacyPolly2] ?: privacyPolly2)
                .append(map[privacyPolly1] ?: privacyPolly1)
                .setClickSpan(ColorUtils.getColor(R.color.colorPrimary),
                    false, View.OnClickListener { v: View? -> startActivityForResult(
                        BrowserActivity.newIntent(
                            getActivity(),
                            "Privacy Policy",
                            AppSettings.accessor.loginPage.privacyPlicy
                        ), 9528
                    ) })
          spanUtils.create()
        }
    }

    /**
     * 是否已保存邮箱登录
     *
     * @return boolean 是否已保存邮箱登录
     */
    private fun hasSavedEmailLogin(): Boolean {
        // True only when a stored user exists, its login type is Email and its saved password is
        // non-null and non-empty.
        return if (userInfo != null && userInfo!!.userLoginType === UserInfo.UserLoginMethod.UserLoginMethodEmail && userInfo!!.passWord != null && !userInfo!!.passWord
                .isEmpty()
        ) {
            true
        } else {
            false
        }
    }

    /**
     * 加密密码
     *
     * @return String 加密后的密码
     */
    private val encryptedPassword: String
        /**
         * Works out the password value to send. If the field matches the saved value in userInfo,
         * that value is returned as is; otherwise the trimmed input is MD5-hashed twice. Example:
         * typing "abc" sends md5(md5("abc")), and submitLogin stores that. On the next visit the
         * field is prefilled with the hash, matches userInfo.passWord, and is sent without a third
         * hash.
         */
        private get() {
            var password = passwordField.text?.trim().toString()
            if (!password.isEmpty() &&
                userInfo != null &&
                password == userInfo!!.passWord
            ) {
                return password
            }
            val firstEncryptedPassword = MD5Utils.md5(password)
            password = MD5Utils.md5(firstEncryptedPassword)
            return password
        }

    /**
     * 登录成功
     */
    private fun loginSuccessful() {
        // Closes the progress dialog before leaving, since finishWithResult pops the fragment.
        dismissProgress()
        finishWithResult()
    }

    /**
     * 完成登录
     */
    private fun finishWithResult() {
        // Starts the bank-card query before popping. Its callback holds no reference to this
        // fragment, so it can complete after the fragment is gone.
        refreshUserInfo()
        activity?.setResult(Activity.RESULT_OK)
        popBackStackOrFinish()
        val user = ServiceLocator.getUserManager().getUserInfo()
        // The freshly stored user is read back from the user manager; when its userState is 110,
        // the USetting.US_ACTIVIE screen is started after the pop.
        if (user != null && user.userState == 110) {
            startActivity(getUserIntent(USetting.US_ACTIVIE))
        }
    }

    fun refreshUserInfo() {
        val globals = activity
        if (globals != null) {
            // Nothing is queried when the fragment has no activity.
            CardApi.queryBankCards(globals, UserInfoCallback)
        }
    }

    val isRememberLogin: Boolean
        get() = rememberLogin

    fun setRememberLogin(rememberLogin: Boolean) {
        this.rememberLogin = rememberLogin
    }

    /**
     * 加载用户信息
     */
    fun loadUserInfo() {
        // Reads the current user once. The stored user can change later without this copy being
        // refreshed, except for the in-place password wipe in submitLogin.
        userInfo = ServiceLocator.getUserManager().getUserInfo()
    }

    /**
     * 提交登录
     */
    private fun submitLogin() {
        // The progress dialog is shown before the early returns below; the empty-password return
        // closes it again.
        showProgressDialog(false)
        hideSoftKeyboardDelayed()
        val password = encryptedPassword
        if (password.isEmpty()) {
            dismissProgress()
            return
        }
        val emailAddress = emailField.text?.trim().toString()
        val request = EmailLoginRequest(emailAddress, password)
        // The request is not sent when the fragment has no context.
        val context = context ?: return

        CardApi.loginByEmail(context, request, object : ResultCallback<UserInfoResponse> {
            override fun onResult(response: UserInfoResponse) {
                // Drops the response if the fragment has been detached while the request was in
                // flight, so no views or dialogs are touched after that.
                if (!isAttached()) {
                    return
                }
                if (response.isSuccess) {
                    TEventUser.login_email_login.commit(activity)
                    // Stores the hashed password that was sent on the returned user. This is the
                    // value hasSavedEmailLogin and encryptedPassword rely on for the next prefill.
                    response.getUserInfo().passWord = password
                    ServiceLocator.getUserManager().setUserInfo(response.getUserInfo())
                    ServiceLocator.getUserManager().setLoginMethod(response.getUserInfo().userLoginType)
                    ServiceLocator.getUserManager().setEmail(response.getUserInfo().userEmailAddress)
                    syncChatUnread()
                    TFMessageUtils.onUserLogin(activity)
                    loginSuccessful()
                } else {
                    // After a failed login with a saved email login, the stored password is wiped
                    // and the field is cleared. The next visit then falls back to an empty
                    // password field instead of resubmitting the same value.
                    if (userInfo != null &&
                        hasSavedEmailLogin()
                    ) {
                        userInfo?.passWord = ""
                        ServiceLocator.getUserManager().setUserInfo(userInfo)
                        passwordField.setText("", TextView.BufferType.NORMAL)
                        (findView(R.id.login_password) as PasswordMaterialEditText).materialPassImgView.visibility = View.VISIBLE
                    }
                    this@UserLoginFragment.dismissProgress()
                    this@UserLoginFragment.checkErrorResponse(response)
                }
            }
        })
    }

    /**
     * 使用第三方账号登录
     *
     * @param userThird 第三方信息
     */
    private fun loginWithThirdParty(userThird: UserThird) {
        showDefaultProgress()
        // As with email login, nothing is sent without a context.
        val context = context ?: return

        CardApi.loginByThird(context, ThirdPartyLoginRequest(userThird), object : ResultCallback<UserInfoResponse> {
            override fun onResult(response: UserInfoResponse) {
                if (!isAttached()) {
                    return
                }
                if (response.isSuccess) {
                    ServiceLocator.getUserManager().setUserInfo(response.getUserInfo())
                    // The stored email is cleared on a social login, so the next visit prefills
                    // the email field from the now-empty user manager value, and the hint in
                    // initViews follows the new login method.
                    ServiceLocator.getUserManager().clearEmail()
                    ServiceLocator.getUserManager().setLoginMethod(response.getUserInfo().userLoginType)
                    loginSuccessful()
                } else {
                    this@UserLoginFragment.dismissProgress()
                    this@UserLoginFragment.checkErrorResponse(response)
                }
            }
        })
    }

    /**
     * 处理Google登录结果
     *
     * @param data Intent
     */
    private fun handleGoogleSignInResult(data: Intent?) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        try {
            // getResult throws ApiException when Google sign-in did not succeed. On success, the
            // account's ID token and id are passed to the Google helper to finish the login.
            val account = task.getResult(
                ApiException::class.java
            )
            thirdLoginView.authGoogle.signInWithGoogleToken(account.idToken, account.id)
        } catch (e: ApiException) {
            // Status code 12501 only closes the loading indicator with no dialog; any other status
            // also shows the generic login error.
            if (e.statusCode == 12501) {
                //cancel
                thirdLoginView.authGoogle.dismissLoading()
            } else {
                thirdLoginView.authGoogle.dismissLoading()
                showLoginError("")
            }
        }
    }

    /**
     * 显示用户登录错误信息
     *
     * @param errorString 错误信息
     */
    fun showLoginError(errorString: String?) {
        // Returns without a dialog when yContextNull() reports true.
        if (yContextNull()) {
            return
        }

        // The dialog always shows the localized login error string from resources.
        val string: String  = getString(R.string.login_user_login_error)
        showCloseDialog(string)
        dismissProgress()
    }

    private fun syncChatUnread() {
        val context = context ?: return
        // Unlike the login callbacks, this one has no isAttached check; it reaches the context
        // through a null-safe call instead.
        ChatRequests.webChatQueryUnreadTotal(context, object : ResultCallback<ChatUnreadResponse> {
            override fun onResult(response: ChatUnreadResponse) {
                if (response.isSuccess) {
                    this@UserLoginFragment.context?.setChatMsgNum(response.unreadTotal)
                    // Besides updating the stored unread count, posts the total on LiveBus under
                    // "CHAT_UNREAD_NEW" so subscribers elsewhere can refresh.
                    LiveBus.post("CHAT_UNREAD_NEW", response.unreadTotal)
                }
            }
        })
    }

    /**
     * A singleton callback that holds no fragment state, so a late response only updates the user
     * manager. Failed responses leave the stored bank cards as they were.
     */
    private object UserInfoCallback : ResultCallback<BankCardListResponse> {
        override fun onResult(response: BankCardListResponse) {
            if (response.isSuccess) {
                ServiceLocator.getUserManager().setBankCards(response.getCards())
            }
        }
    }
}
