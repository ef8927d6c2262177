package wellatra.com.kfashiontiy.firebase.auth

import android.content.Context

import androidx.fragment.app.Fragment

import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.falibrary.entry.user.UserThird
import com.ixlenor.fawholesale.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

/**
 * Drives a Google sign-in whose result is handed to Firebase. The call order is login, which
 * stores the callbacks and builds the Google client and auth, then startGoogleSignIn, which opens
 * the loading dialog and launches the Google intent. Whatever receives the activity result and
 * matches getRequestCode must then call signInWithGoogleToken with the ID token. That step creates
 * the Firebase credential, reports a UserThird or the error, and closes the loading dialog.
 */
class GoogleLoginHelper(context: Context) : LoginHelper(context) {

    /**
     * The REQUEST_CODE_GOOGLE_SIGN_IN variable is a request code used to identify the sign-in activity
     */
    companion object {
        private var REQUEST_CODE_GOOGLE_SIGN_IN = 233

        fun getRequestCode(): Int {
            return REQUEST_CODE_GOOGLE_SIGN_IN
        }
    }
    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var auth: FirebaseAuth

    /**
     * Depends on login having assigned auth; only the ID token goes into the credential, and
     * openId is passed through unchanged as the UserThird open id.
     */
    fun signInWithGoogleToken(idToken: String?, openId: String?) {
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(object: OnCompleteListener <AuthResult> {
                override fun onComplete(task: Task<AuthResult>) {

                    if (task.isSuccessful) {
                        val user = auth.currentUser
                        if (user != null) {
                            val userThird = buildUserThird(
                                    openId,
                                    user.displayName,
                                    user.photoUrl.toString(),
                                    user.email,
                                    UserInfo.UserLoginMethod.UserLoginMethodGoogle,
                                    "")
                            // If currentUser is null after a successful task, no callback fires
                            // and only the dialog is hidden.
                            nextFun(userThird)
                        }
                    } else {
                        errorFun(task.exception!!)
                    }
                    hideLoading()
                }

            })
    }

    fun dismissLoading() {
        hideLoading()
    }

    fun login(next: ((UserThird) -> Unit), error: ((Exception) -> Unit)) {
        this.errorFun = error
        this.nextFun = next

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(context.getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(context, gso)
        auth = Firebase.auth
    }

    /**
     * Only Firebase is signed out; the Google client keeps its own signed-in account.
     */
    fun logout() {
        val firebaseAuth = Firebase.auth
        firebaseAuth.signOut()
    }

    fun startGoogleSignIn(fragment: Fragment) {
        showLoading()
        val signInIntent = googleSignInClient.signInIntent
        // The fragment's result handler must compare against this request code, 233, to recognise
        // the Google result.
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN)
    }

}
