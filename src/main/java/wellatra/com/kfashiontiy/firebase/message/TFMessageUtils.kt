/*
 * Keeps the server's copy of the FCM token current: the token is fetched asynchronously, compared
 * with the last token the server accepted, and uploaded only when it differs and a user is logged
 * in. A successful upload records that token in the remote config cache, so later checks skip it
 * until the token changes.
 */
package wellatra.com.kfashiontiy.firebase.message

import android.content.Context
import app.session.ServiceLocator
import com.ixlenor.falibrary.analysis.TEventUser
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.user.profile.TokenRequest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

class TFMessageUtils {

    companion object {
        /**
         * 获取Token,然后回调
         */
        fun fetchToken(context: Context?, after: (String?) -> Unit) {
            // after receives null when the fetch fails and the token, possibly empty, otherwise;
            // see TokenFetchListener.
            FirebaseMessaging.getInstance().token.addOnCompleteListener(TokenFetchListener(after))
        }

        /**
         * 上传Token
         */
        fun uploadToken(context: Context?, token: String?) {
            val tokenRequest = TokenRequest(token)
            // Without a login or a context nothing is sent, so a token refreshed while logged out
            // reaches the server only on a later check such as onUserLogin.
            if (ServiceLocator.getUserManager().isLoggedIn() && context != null) {
                CardApi.uploadFirebaseToken(context, tokenRequest, TokenUploadCallback(token, context))
            }
        }

        /**
         * 检查Token值是否需要更新到服务端
         */
        fun yCheckToken(context: Context?) {
            fetchToken(context) {
                // 服务端存储的Token
                val serverToken = ServiceLocator.getRemoteConfigCache().token
                // 当前FCM Token与服务端的Token不一样,则需要上传
                if (it != null && it != serverToken && it.isNotEmpty()) {
                    uploadToken(context, it)
                }
            }
        }

        /** After a sign-in the token is checked against the one the server holds. */
        fun onUserLogin(context: Context?) = yCheckToken(context)
    }

    private class TokenFetchListener(
        private val after: (String?) -> Unit,
    ) : OnCompleteListener<String> {
        override fun onComplete(task: Task<String>) {
            if (!task.isSuccessful) {
                after.invoke(null)
                return
            }
            // If result is null the !! throws, the catch handles it and after still gets "" from
            // finally; yCheckToken then skips the empty value.
            var token = ""
            try {
                token = task.result!!
                val msg = "token= $token"
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                after.invoke(token)
            }
        }
    }

    private class TokenUploadCallback(
        private val token: String?,
        private val context: Context,
    ) : ResultCallback<BaseResponse<*>> {
        override fun onResult(response: BaseResponse<*>) {
            // Only a successful response updates the cache, so after a failed upload the next
            // check finds a mismatch and tries again.
            if (response.success) {
                ServiceLocator.getRemoteConfigCache().setToken(token)
                // 上报事件
                TEventUser.firebase_token.commit(context)
            }
        }
    }
}
