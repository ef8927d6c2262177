package wellatra.com.kfashiontiy.moudles.index

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.session.StoreHolder
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixlenor.fawholesale.R
import com.ixlenor.fawholesale.ServerTest
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.moudles.loading.LoadingFragment
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Base of the tests of jobs the app starts from its tabs: the app started from its launcher, past loading. */
abstract class MeTabTest : ServerTest() {

    /** The app from its launcher, past loading (the first-launch guide already seen), on its first (home) tab. */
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

    /** Lets [ms] of the main looper's clock pass, so the work the screens post for later runs. */
    protected fun passTime(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Taps the item of the list dialog now shown whose text starts with [item]. */
    protected fun pickFromList(item: String) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString().startsWith(item) }
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
    }

    protected fun meTab(index: IndexActivity) = index.supportFragmentManager.fragments.filterIsInstance<IndexUserFragment>().first()
}
