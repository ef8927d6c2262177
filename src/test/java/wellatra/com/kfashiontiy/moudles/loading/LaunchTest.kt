/*
 * Starts the app through its loading screen against the test server and checks where each launch
 * ends. A test that should skip the guide marks it as seen in the store before launching. Server
 * state such as the app version or failing requests is also set first. The test then follows the
 * activities the loading screen starts. The checks read the screen's texts, the store and the
 * server's log of request paths.
 */
package wellatra.com.kfashiontiy.moudles.loading

import android.content.Intent
import android.view.View
import app.session.AppKeys
import app.session.StoreHolder
import com.ixlenor.falibrary.entry.KCategory
import com.ixlenor.fawholesale.R
import com.ixlenor.fawholesale.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.moudles.index.IndexActivity

/** The launch and the first-launch guide: the launcher, the configuration loads, the update check, the retry view. */
class LaunchTest : ServerTest() {

    /**
     * Puts true under the guide key, so the launch that follows goes past the guide.
     */
    private fun guideSeen() = StoreHolder.instance().put(LoadingFragment.getGuideKey(), true)

    @Test
    fun launchEndsOnTheIndexTabsWithTheServersCategoriesCached() {
        val index = openApp()
        // The categories are read back from the store with an empty list as default, so a missing
        // cache fails the check as an empty list.
        val categories = StoreHolder.instance().get(AppKeys.searchCategories, arrayListOf<KCategory>())
        assertEquals(listOf("Women", "Men"), categories.map { it.categoryName })
        // containsAll only checks that each path was requested at least once, in any order.
        assertTrue(server.requests().containsAll(listOf("others/queryInfos", "others/queryCountries",
            "others/queryActivities", "productV35/queryAllCategories", "others/queryHotSearchWords")))
        assertTrue(texts(index.window.decorView).containsAll(listOf("Home", "Categories", "Cart", "Account")))
    }

    @Test
    fun aNewerVersionOnTheServerShowsTheUpdatePage() {
        guideSeen()
        // The server reports version 2, named 2.0.0, before the launch, so the loading screen's
        // update check sees it.
        server.setAppVersion(2, "2.0.0", false)
        val loading = launch()
        idleUntil("the update page") { texts(loading.window.decorView).contains("2.0.0") }
        // The update page must be the topmost fragment of the loading activity.
        assertTrue(loading.supportFragmentManager.fragments.last() is UpdateFragment)
        loading.findViewById<View>(R.id.version_update).performClick()
        // The update button starts a view intent for the APK on the test server, not a screen of
        // the app.
        val store = shadowOf(loading).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(server.baseUrl() + "/app/latest.apk", store.dataString)
    }

    @Test
    fun theFirstLaunchShowsTheGuideWhoseSkipOpensTheShopAndLaterLaunchesSkipIt() {
        // No guide flag is set here, so the first launch goes to the guide.
        val guide = followStart<GuideActivity>(launch())
        guide.findViewById<View>(R.id.loading_skip).performClick()
        followStart<IndexActivity>(guide)
        // The second launch goes straight to the index, because the skip earlier in this test left
        // the guide marked as seen.
        assertTrue(followStart<android.app.Activity>(launch()) is IndexActivity)
    }

    @Test
    fun aFailedLoadShowsTheRetryViewAndRetryLoadsAgain() {
        guideSeen()
        // every request fails (base info, hot words, the service switch, base info again) until the retry view shows
        server.failNextRequests(100)
        val loading = launch()
        val retry = loading.findViewById<View>(R.id.mo_empty_action)
        // the second load is made 2 s after the first failed: time passes on the main looper's clock while waiting
        idleUntil("the retry view") {
            // Each poll moves the clock on by 250 ms, so the 2 s delay is passed after eight
            // polls.
            passTime(250)
            retry.isShown && texts(loading.window.decorView).contains("Retry now")
        }
        // Counts the base-info requests so far; the retry must add at least one more.
        val loads = server.requests().count { it == "others/queryInfos" }
        // With no failures left, the requests made by the retry succeed.
        server.failNextRequests(0)
        retry.performClick()
        followStart<IndexActivity>(loading)
        idleUntil("the load again") { server.requests().count { it == "others/queryInfos" } > loads }
    }
}
