/*
 * Turns the current user's account state into a membership view model: a state, a status text, an
 * optional refusal reason, and a click action that a fragment invokes. Each call to getRebateInfo
 * reads the user from ServiceLocator and builds a fresh UserRebateInfo. The chosen lambda then
 * launches login, account activation or the rebate web page. Login and activation start for a
 * result from the given fragment, while the rebate page starts from the stored context.
 */
package wellatra.com.kfashiontiy.moudles.user.rebate

import android.content.Context
import app.session.ServiceLocator
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.getStringOrEmpty
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity

class UserVipMemberShip(private val context:Context?){
    class UserRebateInfo {
        enum class UserVipState{
            UserUnLogin,
            UserUnrequest,
            UserRequesting,
            UserReject,
            UserVip
        }
        var state:UserVipState = UserVipState.UserUnrequest
        var statusText :String = ""
        var refusedReason : String = ""
        var click : Function1<BaseFragment, Unit> = NoOpClickAction
    }

    private fun openActivate(fragment: BaseFragment) {
        // secondRequestCode lets the fragment tell the activation result apart from login, which
        // uses firstRequestCode.
        fragment.startActivityForResult(UserActivity.createIntent(context,USetting.US_ACTIVIE), UserActivity.secondRequestCode)
    }
    private fun openRebatePage(fragment:BaseFragment){
        // Without a context nothing opens, and the fragment argument is not used.
        context?:return
        val uri = "https://www.shop.example/rebate.html?uid=${ServiceLocator.getUserManager().getUserInfo()?.userId}"
        context.startActivity(BrowserActivity.createIntentFromId(context,R.string.bar_title_vip_membership,uri))
    }
    private fun openLogin(fragment:BaseFragment){
        fragment.startActivityForResult(UserActivity.createIntent(context,USetting.US_LOGIN), UserActivity.firstRequestCode)
    }
    fun getRebateInfo():UserRebateInfo{
        val userInfo = ServiceLocator.getUserManager().getUserInfo()
        val info = UserRebateInfo()
        info.statusText=""
        // With no logged-in user this returns early with the login action, so the state switch
        // below only sees a real user.
        if(userInfo==null)run{
            info.state = UserRebateInfo.UserVipState.UserUnLogin
            info.statusText = getStringOrEmpty(context, R.string.user_vip_state_none)
            info.click={
                openLogin(it)
            }
            return info
        }
        // account state codes; any other code leaves the default info
        when(userInfo?.userState){
            // For example, userState 110 yields UserUnrequest with the "none" text and a click
            // that opens activation.
            110 -> run{
                info.state = UserRebateInfo.UserVipState.UserUnrequest
                info.statusText = getStringOrEmpty(context, R.string.user_vip_state_none)
                info.click={
                    openActivate(it)
                }
            }
            111 -> run{
                info.state = UserRebateInfo.UserVipState.UserRequesting
                info.statusText = getStringOrEmpty(context, R.string.user_vip_state_request)
                info.click={
                    openRebatePage(it)
                }
            }
            112 -> run{
                info.state = UserRebateInfo.UserVipState.UserReject
                info.statusText = getStringOrEmpty(context, R.string.user_vip_state_reject)
                // Only the rejected state copies the refusal reason, so it stays empty for every
                // other state.
                info.refusedReason = userInfo.refusedReason
                info.click={
                    openActivate(it)
                }
            }
            // A VIP gets no status text and keeps the no-op click, so tapping does nothing.
            100 -> run{
                info.state = UserRebateInfo.UserVipState.UserVip
            }
        }
        return info
    }
}
