/*
 * Screen for editing the user's first and last name. onCreateView loads the cached UserInfo first,
 * because initET fills the two fields from it and initViews runs afterwards. Validators for the
 * fields are added only when the translated length message comes back. Save writes the trimmed
 * names into that same UserInfo object and sends the whole object through CardApi.updateUserInfo.
 * On success it stores the object back in the user manager, sets RESULT_OK and closes.
 */
package wellatra.com.kfashiontiy.moudles.user.address

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.session.ServiceLocator
import com.ixlenor.falibrary.analysis.TEventIndex
import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.user.profile.UserInfoRequest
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
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.widgets.edittext.MetLengthValidate
import wellatra.com.kfashiontiy.widgets.edittext.NonEmptyValidator
import wellatra.com.kfashiontiy.widgets.edittext.TiyEditText

class UserProfileFragment: BaseFragment() {

    lateinit var firstNameET: TiyEditText
    lateinit var lastNameET: TiyEditText

    /**
     * The object from loadUserInfo. It is edited in place on save, sent as the request body, and
     * stored back on success. When it is null, the name fields start empty and the ?. assignments
     * in save do nothing.
     */
    private var userInfo: UserInfo? = null

    override fun onNavigationClick() {
        hideSoftInput()
        popBackStackOrFinish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.f_user_profile, null)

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
        userInfo = ServiceLocator.getUserManager().getUserInfo()
    }

    fun initET() {
        firstNameET = findView(R.id.first_name) as TiyEditText
        lastNameET = findView(R.id.last_name) as TiyEditText

        // The validators are added inside this callback, so neither field has them until a
        // non-null translation arrives. If the result is null, none are added.
        TranslationCaches.get().translateText("Must be 1-30 characters") {
            if (it == null) return@translateText

            firstNameET.addValidator(NonEmptyValidator(context))
            // A length rule built with RatioWay.lt and 30, which uses the translated text as its
            // message.
            firstNameET.addValidator(MetLengthValidate(MetLengthValidate.RatioWay.lt, 30, it))

            lastNameET.addValidator(NonEmptyValidator(context))
            lastNameET.addValidator(MetLengthValidate(MetLengthValidate.RatioWay.lt, 30, it))
        }

        // A null name or null userInfo gives setText a null value, which TextView shows as empty
        // text.
        firstNameET.setText(userInfo?.userFirstName, TextView.BufferType.NORMAL)
        lastNameET.setText(userInfo?.userLastName, TextView.BufferType.NORMAL)
    }

    fun initViews() {
        initToolBarById(R.string.bar_title_profile_info, true)

        bindRootClick()
        initET()

        findButton(R.id.profile_save).setOnClickAvoidRepeat {
            if (validateEditTexts(firstNameET, lastNameET)) {
                saveProfileToServer()
            }
        }
    }

    fun saveProfileToServer() {
        // Same token check as the password screen: the lambda re-runs this method, and a true
        // result ends this call.
        if (isTokenPeriodInvalid { saveProfileToServer() }) return
        showDefaultProgress()

        // The trimmed names overwrite the fields of the shared userInfo object before the request
        // is built from it.
        userInfo?.userFirstName = firstNameET.text.toString().trim()
        userInfo?.userLastName = lastNameET.text.toString().trim()

        context?.let {
            CardApi.updateUserInfo(it, UserInfoRequest(userInfo)) { response ->
                if (!isAttached()) return@updateUserInfo
                // Progress is dismissed before the branch, so it closes whether the response
                // succeeds or fails.
                dismissProgress()
                if (response.success) {
                    TEventIndex.user_edit_userinfo.commit(activity)
                    // The already edited object is stored as the current user info only after the
                    // server accepts it.
                    ServiceLocator.getUserManager().setUserInfo(userInfo)
                    showTranslatedToast(getStringById(R.string.y_save_success))
                    activity?.setResult(Activity.RESULT_OK)
                    popBackStackOrFinish()
                } else {
                    checkErrorResponse(response)
                }
            }
        }
    }
}
