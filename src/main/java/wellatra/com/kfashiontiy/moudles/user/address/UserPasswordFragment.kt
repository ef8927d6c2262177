/*
 * Screen for changing the signed-in user's password. onCreateView inflates the layout, then
 * initViews sets up the toolbar, binds the two password fields and adds their validators, and
 * wires the save button. Save runs only if both fields pass validation. It checks the token, shows
 * progress, hashes both inputs and sends them with CardApi.changePassword. On success it records
 * an analytics event, stores the new hash in the cached user info, sets RESULT_OK on the activity
 * and leaves the screen. The fields are lateinit, so bindViews must run before the save handler
 * can fire.
 */
package wellatra.com.kfashiontiy.moudles.user.address

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.session.ServiceLocator
import com.ixlenor.falibrary.analysis.TEventIndex
import com.ixlenor.falibrary.utils.MD5Utils
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.account.ChangePasswordRequest
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.findButton
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.extra.validateEditTexts
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.widgets.edittext.NonEmptyValidator
import wellatra.com.kfashiontiy.widgets.edittext.PasswordLengthValidator
import wellatra.com.kfashiontiy.widgets.edittext.PasswordMaterialEditText

/**
 * Description : 修改密码
 */
class UserPasswordFragment : BaseFragment() {

    /**
     * Set in bindViews. Reading either field before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var oldLayout: PasswordMaterialEditText
    lateinit var newLayout: PasswordMaterialEditText

    override fun onNavigationClick() {
        hideSoftInput()
        popBackStackOrFinish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent, so it is not attached here. The view returned is whatever
        // wrapRootView builds around it, and !! throws if that is null.
        rootView = inflater.inflate(R.layout.f_user_password, null)
        /**
         * 加载用户信息
         */
        loadUserInfo()
        /**
         * 初始化View
         */
        initViews()

        return wrapRootView(rootView)!!
    }

    fun loadUserInfo() {
        ServiceLocator.getUserManager().getUserInfo()
    }

    fun bindViews() {
        oldLayout = findView(R.id.old_password) as PasswordMaterialEditText
        newLayout = findView(R.id.new_password) as PasswordMaterialEditText

        // Each field gets the same pair of validators, a non-empty check and a password length
        // check, which validateEditTexts runs from the save handler.
        oldLayout.materialET.addValidator(NonEmptyValidator(context))
        oldLayout.materialET.addValidator(PasswordLengthValidator(context))

        newLayout.materialET.addValidator(NonEmptyValidator(context))
        newLayout.materialET.addValidator(PasswordLengthValidator(context))

        oldLayout.setHintText(getStringById(R.string.login_old_password))
        newLayout.setHintText(getStringById(R.string.login_new_password))
    }

    fun initViews() {
        initToolBarById(R.string.bar_title_change_password, true)
        bindRootClick()
        bindViews()

        // The save request is sent only when validateEditTexts returns true for both fields.
        findButton(R.id.password_save).setOnClickAvoidRepeat {
            if (validateEditTexts(oldLayout.materialET, newLayout.materialET)) {
                savePasswordToServer()
            }
        }
    }

    fun savePasswordToServer() {
        // The lambda given to the token check is this same method, so the save can be run again
        // from there. When the check returns true, nothing else happens in this call.
        if (isTokenPeriodInvalid { savePasswordToServer() }) return
        showDefaultProgress()

        // Input is trimmed and then hashed with MD5 twice, so " abc " and "abc" send the same
        // value. The new password's double hash is also what gets cached below.
        val oldPassword: String = MD5Utils.md5(MD5Utils.md5(oldLayout.materialET.text.toString().trim()))
        val newPassword: String = MD5Utils.md5(MD5Utils.md5(newLayout.materialET.text.toString().trim()))

        // The request is sent only while the fragment has a context.
        context?.let {
            val cp = ChangePasswordRequest(oldPassword, newPassword)
            CardApi.changePassword(it, cp) { response ->
                if (!isAttached()) return@changePassword
                // The callback returns early if the fragment is no longer attached, so the UI
                // below is touched only while it is.
                if (response.success) {
                    TEventIndex.user_edit_password.commit(activity)

                    showTranslatedToast(getStringById(R.string.y_save_success))

                    // The cached user info is fetched again and given the new hash, so later reads
                    // of passWord match what the server now has.
                    val userInfo = ServiceLocator.getUserManager().getUserInfo()
                    userInfo?.passWord = newPassword
                    ServiceLocator.getUserManager().setUserInfo(userInfo)
                    // RESULT_OK tells the activity that started this screen that the password
                    // changed.
                    activity?.setResult(Activity.RESULT_OK)
                    popBackStackOrFinish()
                } else {
                    checkErrorResponse(response)
                }
                // Runs after either branch, so on success the progress is dismissed after
                // popBackStackOrFinish has been called.
                dismissProgress()
            }
        }
    }
}
