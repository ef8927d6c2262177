/*
 * Signs the user in with Apple through Firebase OAuth and hands the outcome to the callbacks
 * inherited from LoginHelper. startLogin must run before login, because it stores the activity and
 * both callbacks in lateinit fields that later steps read. login first tries to resume a sign-in
 * that Firebase still holds as pending, and otherwise starts a fresh browser-based flow. Either
 * path ends in handleAppleAuthResult, which turns the Firebase result into a UserThird for
 * nextFun. This helper never calls showLoading, so dismissLoading only hides a dialog that
 * something else opened.
 */
package wellatra.com.kfashiontiy.firebase.auth

import android.app.Activity
import android.content.Context

import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.falibrary.entry.user.UserThird
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AdditionalUserInfo
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.OAuthProvider

class AppleLoginHelper(context: Context) : LoginHelper(context) {
    private lateinit var auth: FirebaseAuth
    private lateinit var mActivity: Activity

    fun dismissLoading() {
        hideLoading()
    }

    fun startLogin(activity: Activity,
                   next: ((UserThird) -> Unit),
                   error: ((Exception) -> Unit)) {
        // These three assignments have to happen before login; otherwise the lateinit reads in
        // startChromeLogin and the callbacks throw UninitializedPropertyAccessException.
        this@AppleLoginHelper.mActivity = activity
        this@AppleLoginHelper.nextFun   = next
        this@AppleLoginHelper.errorFun  = error
    }

    fun login() {
        // The auth instance is assigned here and not in startLogin, so startChromeLogin works only
        // after login has run.
        auth = FirebaseAuth.getInstance()

        // Resume a sign-in that is still pending before starting a new one
        val pending: Task<AuthResult>? = auth.pendingAuthResult
        if (pending != null) {
            pending
                    .addOnSuccessListener(object: OnSuccessListener<AuthResult> {
                        override fun onSuccess(authResult: AuthResult) {
                            handleAppleAuthResult(authResult)
                        }
                    })
                    // The pending sign-in failed, so start over
                    .addOnFailureListener(object: OnFailureListener {
                        override fun onFailure(e: java.lang.Exception) {
                            // A failed pending sign-in is not reported to errorFun; the user
                            // simply gets a new browser flow.
                            startChromeLogin()
                        }
                    });

        } else {
            // If there's no pending authorization request, just start a new sign-in flow
            startChromeLogin()
        }

    }

    /**
     * oauth連携をしてアップルログインを行う
     */
    private fun startChromeLogin() {
        val provider: OAuthProvider.Builder = OAuthProvider.newBuilder("apple.com");
        // Requesting the email and name scopes is what allows Firebase to fill the user's email
        // and display name on success.
        provider.setScopes(listOf("email", "name"))

        auth
                .startActivityForSignInWithProvider(mActivity, provider.build())
                .addOnSuccessListener(object: OnSuccessListener<AuthResult> {
                    override fun onSuccess(authResult: AuthResult) {
                        handleAppleAuthResult(authResult);
                    }
                })
                .addOnFailureListener(object: OnFailureListener {
                    override fun onFailure(e: java.lang.Exception) {
                        val message = e.message
                        // The cancel check matches on text in the exception message, so a user
                        // cancel produces no callback at all, while every other failure, or a
                        // failure with a null message, goes to errorFun.
                        if (message != null && message.contains("canceled by the user")) {
                            // the user canceled, dismiss this error
                        } else {
                            // use errorFun to notify the UI
                            errorFun(e)
                        }
                    }
                });
    }

    /**
     * Apple ログインの結果時のコールバック
     * @param authResult ログイン認証の結果
     */
    private fun handleAppleAuthResult(authResult: AuthResult) {
        // Sign in success
        val user: FirebaseUser? = authResult.user;
        val additionalUserInfo: AdditionalUserInfo? = authResult.additionalUserInfo
        val profile: MutableMap<String, Any>? = additionalUserInfo?.profile
        // The Apple subject id from the profile becomes the open id; when the profile or the key
        // is missing, calling toString on null gives the literal text "null", not an empty value.
        val token: String = profile?.get("sub").toString()

        // No avatar is available from Apple here, so the icon and extra fields are passed as empty
        // strings.
        val userThird = buildUserThird(
                token,
                user?.displayName,
                "",
                user?.email,
                UserInfo.UserLoginMethod.UserLoginMethodApple,
                "")

        nextFun(userThird)
    }

}
