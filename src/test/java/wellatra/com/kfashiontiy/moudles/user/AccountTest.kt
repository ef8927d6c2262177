package wellatra.com.kfashiontiy.moudles.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.session.ServiceLocator
import app.session.StoreHolder
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixlenor.falibrary.utils.MD5Utils
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.user.EmailRegisterRequest
import com.ixlenor.falibrary.web.user.UserInfoResponse
import com.ixlenor.fawholesale.R
import com.ixlenor.fawholesale.ServerTest
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.index.IndexActivity
import wellatra.com.kfashiontiy.moudles.index.IndexUserFragment
import wellatra.com.kfashiontiy.moudles.loading.LoadingFragment
import java.time.Duration

/** Base of the account job tests: the app from its launcher, the Me tab, the screens the jobs open. */
abstract class AccountTest : ServerTest() {

    /** The app from its launcher, past loading (the first-launch guide already seen). */
    protected fun openApp(): IndexActivity {
        StoreHolder.instance().put(LoadingFragment.getGuideKey(), true)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val found = app.packageManager.queryIntentActivities(launcher, 0)[0].activityInfo
        return followStart(start<Activity>(launcher.setClassName(app, found.name)))
    }

    protected fun openMeTab(): IndexActivity {
        val index = openApp()
        index.findViewById<BottomNavigationView>(R.id.bottombar_google).selectedItemId = R.id.index_bottom_user
        idleUntil("the Me tab") { meTab(index).isVisible }
        return index
    }

    protected fun meTab(index: IndexActivity) = index.supportFragmentManager.fragments.filterIsInstance<IndexUserFragment>().first()

    /** Clicks the view [id] of the Me tab. */
    protected fun tapOnMeTab(index: IndexActivity, id: Int) = meTab(index).requireView().findViewById<View>(id).performClick()

    /** Waits until [from] starts an activity and returns the intent it started. */
    protected fun started(from: Activity): Intent {
        var next: Intent? = null
        idleUntil("an activity started from ${from.javaClass.simpleName}") {
            next = shadowOf(from).nextStartedActivity; next != null
        }
        return next!!
    }

    /** The screen fragment shown on top in [activity]. */
    protected fun top(activity: FragmentActivity): BaseFragment =
        activity.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().last()

    protected fun <T : View> view(activity: FragmentActivity, id: Int): T = top(activity).requireView().findViewById(id)

    /** Lets [ms] of the main looper's clock pass, so the work the screens post for later runs. */
    protected fun passTime(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    protected fun shownDialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    /** Taps the item of the list dialog now shown whose text starts with [item]. */
    protected fun pickFromList(item: String) {
        val list = shownDialog()!!.listView
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString().startsWith(item) }
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
    }

    /** A new (not yet activated) account through the app's own sign-up request, kept as the sign-up screen keeps it. */
    protected fun signUp(email: String, password: String) {
        val md5 = MD5Utils.md5(MD5Utils.md5(password))
        var reply: UserInfoResponse? = null
        CardApi.registerEmail(app, EmailRegisterRequest(email, md5, "Ann", "Lee", ""), ResultCallback { reply = it })
        idleUntil("the sign-up reply") { reply != null }
        assertTrue(reply!!.errorMessage, reply!!.isSuccess)
        val user = reply!!.getUserInfo()
        user.passWord = md5
        ServiceLocator.getUserManager().setUserInfo(user)
        ServiceLocator.getUserManager().setLoginMethod(user.userLoginType)
        ServiceLocator.getUserManager().setEmail(user.userEmailAddress)
    }
}
