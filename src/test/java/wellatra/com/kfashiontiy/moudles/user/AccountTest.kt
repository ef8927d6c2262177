package wellatra.com.kfashiontiy.moudles.user

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.ixlenor.falibrary.utils.MD5Utils
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.user.EmailRegisterRequest
import com.ixlenor.falibrary.web.user.UserInfoResponse
import com.ixlenor.fawholesale.R
import org.robolectric.shadows.ShadowDialog
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.index.IndexActivity
import wellatra.com.kfashiontiy.moudles.index.MeTabTest

/** Base of the account job tests: the screens the jobs open from the Me tab. */
abstract class AccountTest : MeTabTest() {

    /** Clicks the view [id] of the Me tab. */
    protected fun tapOnMeTab(index: IndexActivity, id: Int) = meTab(index).requireView().findViewById<View>(id).performClick()

    /** The sign-in screen, opened from the Me tab's sign-in button. */
    protected fun openSignIn(): UserActivity {
        val index = openMeTab()
        tapOnMeTab(index, R.id.btn_login)
        return start(started(index))
    }

    /** The screen fragment shown on top in [activity]. */
    protected fun top(activity: FragmentActivity): BaseFragment =
        activity.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().last()

    protected fun <T : View> view(activity: FragmentActivity, id: Int): T = top(activity).requireView().findViewById(id)

    protected fun shownDialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    /** A new (not yet activated) account through the app's own sign-up request, kept as the sign-up screen keeps it. */
    protected fun signUp(email: String, password: String) {
        val md5 = MD5Utils.md5(MD5Utils.md5(password))
        var reply: UserInfoResponse? = null
        CardApi.registerEmail(app, EmailRegisterRequest(email, md5, "Ann", "Lee", ""), ResultCallback { reply = it })
        idleUntil("the sign-up reply") { reply != null }
        keepAccount(reply!!, md5)
    }
}
