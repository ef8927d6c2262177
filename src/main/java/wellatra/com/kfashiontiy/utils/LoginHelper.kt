/*
 * Re-authenticates the user held by the user manager with the saved credentials, then either
 * refreshes session data or wipes local account state, and reports the outcome to a Boolean
 * listener. loginIfNeeded picks a path by login type. Email goes to emailLogin. Google, Facebook
 * and Apple go to thirdPartyLogin with a UserThird built from the stored info. Each login path's
 * response lands in dispatchLoginResult, which clears the shared loginInProgress flag, then saves
 * or clears user, coupon, cart, address and bank-card state, and calls the listener last. A login
 * request is only sent when activity is non-null.
 */
package wellatra.com.kfashiontiy.utils

import android.app.Activity
import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.falibrary.entry.user.UserThird
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.api.CartRequests
import com.ixlenor.falibrary.web.api.ChatRequests
import com.ixlenor.falibrary.web.bankcard.BankCardListResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.cartinfo.CartTotalResponse
import com.ixlenor.falibrary.web.chat2.ChatUnreadResponse
import com.ixlenor.falibrary.web.user.EmailLoginRequest
import com.ixlenor.falibrary.web.user.ThirdPartyLoginRequest
import com.ixlenor.falibrary.web.user.UserInfoResponse
import app.session.ServiceLocator
import app.event.bus.core.live.LiveBus
import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.firebase.message.TFMessageUtils
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.moudles.user.address.AddressListFragment
import wellatra.com.kfashiontiy.moudles.user.bankcard.BankCardListFragment

class LoginHelper(val activity: Activity?) {
    companion object {
        /**
         * Shared by every LoginHelper instance. It is set true just before a login request is sent
         * and false when its result arrives. A loginIfNeeded call made in between returns at once
         * and never invokes its listener. Only this class can change it.
         */
        var loginInProgress = false
            private set
    }

    /**
     * Calls the listener with false when no user is stored. It also does so when an email user has
     * no saved password, and then opens the UserActivity login screen with firstRequestCode.
     * Otherwise the listener is called later from dispatchLoginResult. For a login type outside
     * the four handled ones nothing happens and the listener is not called.
     */
    fun loginIfNeeded(loginSuccessListener: ((Boolean) -> Unit)) {
        val userInfo = ServiceLocator.getUserManager().getUserInfo()
        if (loginInProgress) {
            return
        }
        if (userInfo == null) {
            loginSuccessListener.invoke(false)
            return
        }

        val password = userInfo.passWord
        if ((password == null || password.isEmpty()) &&
            userInfo.userLoginType == UserInfo.UserLoginMethod.UserLoginMethodEmail
        ) {
            loginSuccessListener.invoke(false)
            activity?.let {
                val companion = UserActivity.Companion
                it.startActivityForResult(
                    companion.createLoginIntent(it),
                    companion.firstRequestCode
                )
            }
            return
        }

        val loginMethod = userInfo.userLoginType
        when (loginMethod) {
            UserInfo.UserLoginMethod.UserLoginMethodEmail -> {
                loginWithEmail(userInfo, loginSuccessListener)
            }

            UserInfo.UserLoginMethod.UserLoginMethodGoogle -> {
                loginWithGoogle(userInfo, loginSuccessListener)
            }

            UserInfo.UserLoginMethod.UserLoginMethodFacebook -> {
                loginWithFacebook(userInfo, loginSuccessListener)
            }

            UserInfo.UserLoginMethod.UserLoginMethodApple -> {
                loginWithApple(userInfo, loginSuccessListener)
            }

            else -> {
            }
        }
    }

    private fun loginWithEmail(
        userInfo: UserInfo,
        loginSuccessListener: ((Boolean) -> Unit)
    ) {
        val request = EmailLoginRequest(userInfo.userEmailAddress, userInfo.passWord)
        // With a null activity the flag stays unset and no request is made, so the listener is
        // never called; the same holds for the three third-party paths.
        activity?.let {
            loginInProgress = true
            CardApi.emailLogin(it, request) { dt ->
                dispatchLoginResult(userInfo,dt,loginSuccessListener)
            }
        }
    }

    private fun loginWithFacebook(
        userInfo: UserInfo,
        loginSuccessListener: ((Boolean) -> Unit)
    ) {
        // The Google, Facebook and Apple paths are identical: each converts the stored UserInfo to
        // a UserThird and sends the same thirdPartyLogin request.
        val thirdInfo = UserThird.convertByUserInfo(userInfo)
        activity?.let {
            loginInProgress = true
            CardApi.thirdPartyLogin(it, ThirdPartyLoginRequest(thirdInfo)) { dt ->
                dispatchLoginResult(userInfo,dt,loginSuccessListener)
            }
        }
    }

    private fun loginWithApple(
        userInfo: UserInfo,
        loginSuccessListener: ((Boolean) -> Unit)
    ) {
        val thirdInfo = UserThird.convertByUserInfo(userInfo)
        activity?.let {
            loginInProgress = true
            CardApi.thirdPartyLogin(it, ThirdPartyLoginRequest(thirdInfo)) { dt ->
                dispatchLoginResult(userInfo,dt,loginSuccessListener)
            }
        }
    }

    private fun loginWithGoogle(
        userInfo: UserInfo,
        loginSuccessListener: ((Boolean) -> Unit)
    ) {
        val thirdInfo = UserThird.convertByUserInfo(userInfo)
        activity?.let { ctx ->
            loginInProgress = true
            CardApi.thirdPartyLogin(ctx, ThirdPartyLoginRequest(thirdInfo)) { dt ->
                dispatchLoginResult(userInfo,dt,loginSuccessListener)
            }
        }
    }

    /**
     * Runs for every login response. On success the stored user is replaced by the server's
     * UserInfo and the follow-up fetches start. On failure all of the listed local account state
     * is cleared, so the app behaves as logged out.
     */
    private fun dispatchLoginResult(
        userInfo: UserInfo,
        dt: UserInfoResponse,
        loginSuccessListener: ((Boolean) -> Unit)
    ) {
        loginInProgress = false
        if (dt.success) {
            // The stored password is copied onto the response's user before it is saved. Without
            // it, the next loginIfNeeded for an email user would find an empty password and open
            // the login screen instead of logging in again.
            dt.getUserInfo().passWord = userInfo.passWord
            TFMessageUtils.onUserLogin(activity)
            ServiceLocator.getUserManager().setUserInfo(dt.getUserInfo())
            ServiceLocator.getUserManager().setEmail(dt.getUserInfo().userEmailAddress)
            prepareLocalState()
            fetchAccountStatus()
            fetchUnreadChats()
            fetchUserProfile()
            ServiceLocator.couponManager().fetchCoupons(activity)
        }else{
            ServiceLocator.getUserManager().clearUserInfo()
            ServiceLocator.couponManager().setCoupons(arrayListOf())
            ServiceLocator.getServiceI().clearCart()
            ServiceLocator.getUserManager().clearAccountData()
            ServiceLocator.getUserManager().clearLocalCache()
            AddressListFragment.reset(false)
            BankCardListFragment.reset(false)
        }
        // Runs after the state changes in both branches, so the listener sees the updated user
        // manager.
        loginSuccessListener.invoke(dt.success)
    }

    /**
     * The unread total is only stored in preferences and posted on LiveBus under CHAT_UNREAD_NEW
     * when the response succeeds; a failure leaves the previous count in place.
     */
    private fun fetchUnreadChats() {
        activity?.let { ctx ->
            ChatRequests.webChatQueryUnreadTotal(
                ctx,
                object : ResultCallback<ChatUnreadResponse> {
                    override fun onResult(response: ChatUnreadResponse) {
                        if (response.success) {
                            activity?.let { context ->
                                PrefExtra.setChatMsgNum(
                                    context,
                                    response.unreadTotal
                                )
                            }
                            LiveBus.post("CHAT_UNREAD_NEW", response.unreadTotal)
                        }
                    }
                }
            )
        }
    }

    /**
     * Queries the cart and, on success, saves the returned full-cut rules into the full-cut cache
     * through the stateless SaveCacheCallback singleton.
     */
    private fun fetchAccountStatus() {
        activity?.let { ctx ->
            CartRequests.webCartQuery(
                ctx,
                SaveCacheCallback
            )
        }
    }

    private object SaveCacheCallback : ResultCallback<CartTotalResponse> {
        override fun onResult(response: CartTotalResponse) {
            if (response.success) {
                ServiceLocator.getFullCutCache().setRules(response.getFullCuts())
            }
        }
    }

    /**
     * Public, so it can also be called outside a login. The bank-card list is stored in the user
     * manager only when the response succeeds.
     */
    fun fetchUserProfile() {
        activity?.let { ctx -> CardApi.queryBankCards(ctx, SaveUserCallback) }
    }

    /**
     * Holds no state, so one instance serves every LoginHelper.
     */
    private object SaveUserCallback : ResultCallback<BankCardListResponse> {
        override fun onResult(response: BankCardListResponse) {
            if (response.success) {
                ServiceLocator.getUserManager().setBankCards(response.getCards())
            }
        }
    }

    private fun prepareLocalState() {
        // 空实现
    }
}
