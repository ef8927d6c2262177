package wellatra.com.kfashiontiy.moudles.index

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixlenor.fawholesale.R
import com.ixlenor.fawholesale.ServerTest

/** Base of the tests of jobs the app starts from its Me tab: the app started from its launcher, past loading. */
abstract class MeTabTest : ServerTest() {

    protected fun openMeTab(): IndexActivity {
        val index = openApp()
        index.findViewById<BottomNavigationView>(R.id.bottombar_google).selectedItemId = R.id.index_bottom_user
        idleUntil("the Me tab") { meTab(index).isVisible }
        return index
    }

    protected fun meTab(index: IndexActivity) = index.supportFragmentManager.fragments.filterIsInstance<IndexUserFragment>().first()
}
