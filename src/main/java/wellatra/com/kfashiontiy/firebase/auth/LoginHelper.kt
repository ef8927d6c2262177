/*
 * Base class for the sign-in helpers, holding a shared loading dialog and the success and error
 * callbacks. Subclasses must assign nextFun and errorFun before any path calls them, or the
 * lateinit access throws.
 */
package wellatra.com.kfashiontiy.firebase.auth

import android.content.Context

import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.falibrary.entry.user.UserThird

import i.a.a.d.dialog.LoadingDialog

abstract class LoginHelper(val context: Context) {

    private var progressDialog: LoadingDialog? = null

    protected fun showLoading() {
        // Each call builds a new dialog and replaces the stored one, so hideLoading dismisses only
        // the most recent dialog.
        progressDialog = LoadingDialog.Builder(context)
                .setCancelable(true)
                .setSize(80f, 80f)
                .build()
        progressDialog?.show()
    }

    protected fun buildUserThird(openId: String?, name: String?, icon: String?, email: String?, type: UserInfo.UserLoginMethod, extra: String)
            : UserThird {
        // The last name and age range are always blank and the gender is always none; the name
        // goes into the first name field in full.
        return UserThird().apply {
            userOpenid = openId
            userFirstName = name
            userLastName = ""
            userHeadImg = icon
            contactEmail = email
            gender = UserInfo.UserSex.UserSexNone
            ageRange = ""
            userLoginType = type
            this.extra = extra
        }
    }

    protected fun hideLoading() {
        progressDialog?.dismiss()
    }

    protected lateinit var nextFun: ((UserThird) -> Unit)
    protected lateinit var errorFun: ((Exception) -> Unit)

}
