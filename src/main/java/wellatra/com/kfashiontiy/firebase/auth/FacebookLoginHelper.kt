package wellatra.com.kfashiontiy.firebase.auth

import android.content.Context

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.falibrary.entry.user.UserThird
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth

/**
 * Connects a Facebook LoginButton to Firebase. login registers a callback on the button, and when
 * Facebook succeeds, the access token is exchanged for a Firebase credential. A UserThird is then
 * built that uses the Facebook user id as the open id and the Firebase uid as the extra value. The
 * loading dialog opens on Facebook success and closes once Firebase completes, whichever way it
 * ends.
 */
class FacebookLoginHelper(context: Context) : LoginHelper(context) {

    private lateinit var auth: FirebaseAuth
    /**
     * This manager is created only inside login, so reading it earlier throws; the button's
     * callback is bound to this instance.
     */
    lateinit var callbackManager: CallbackManager

    private fun signInWithFacebookToken(token: AccessToken) {
        val credential = FacebookAuthProvider.getCredential(token.token)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(object: OnCompleteListener<AuthResult> {
                override fun onComplete(task: Task<AuthResult>) {

                    if (task.isSuccessful) {
                        val user = auth.currentUser
                        val userId = token.userId
                        // When Firebase succeeds but currentUser is null, neither nextFun nor
                        // errorFun is called; only the loading dialog is closed.
                        if (user != null) {
                            val userThird = buildUserThird(
                                    userId,
                                    user.displayName,
                                    user.photoUrl.toString(),
                                    user.email,
                                    UserInfo.UserLoginMethod.UserLoginMethodFacebook,
                                    user.uid
                            )
                            nextFun(userThird)
                        }
                    } else {
                        // A failed task is assumed to carry an exception; the !! throws if it does
                        // not.
                        errorFun(task.exception!!)
                    }
                    hideLoading()
                }

            })
    }



    fun dismissLoading() {
        hideLoading()
    }

    fun login(facebookBtn: LoginButton,
              next: ((UserThird) -> Unit),
              error: ((Exception) -> Unit)
    ) {
        this.nextFun = next
        this.errorFun = error

        callbackManager = CallbackManager.Factory.create()
        auth = FirebaseAuth.getInstance()

        facebookBtn.setPermissions("email", "public_profile")
        facebookBtn.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            // A cancel from Facebook hides the dialog but calls neither callback.
            override fun onCancel() {
                hideLoading()
            }

            override fun onError(exception: FacebookException) {
                hideLoading()
                errorFun(exception)
            }

            override fun onSuccess(loginResult: LoginResult) {
                showLoading()
                val token = loginResult.accessToken
                signInWithFacebookToken(token)
            }
        })

    }

    /**
     * Signs out of Firebase and of the Facebook SDK, so the next login starts from a clean state
     * on both sides.
     */
    fun logout() {
        FirebaseAuth.getInstance().signOut()
        LoginManager.getInstance().logOut()
    }

}
