/*
 * Checks the home screen's CategoryInnerFragment. The Sale tab shows the running promotions
 * without a product query. The Women tab pages its products, and a product far down the list asks
 * a signed-out user to sign in. A second test follows the new-user advert, the banner and the
 * notice to the pages they open. It reads the stored promotion and the browser URL that come with
 * them.
 */
package wellatra.com.kfashiontiy.moudles.category

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixlenor.falibrary.entry.KActivity
import com.ixlenor.fawholesale.R
import com.youth.banner.Banner
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.extra.getActivityInfo
import wellatra.com.kfashiontiy.moudles.BrowsingScreens
import wellatra.com.kfashiontiy.moudles.activity.ActivitiesActivity
import wellatra.com.kfashiontiy.moudles.index.AdvertiseDialogFragment
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.user.UserActivity

class HomeSaleFeedTest : BrowsingScreens() {

    @Test
    fun saleFeedListsThePromotionsAndACategoryTabPagesAsTheListScrolls() {
        val index = openApp()
        val home = index.fragments[0] as CategoryInnerFragment
        val list = home.view!!.findViewById<RecyclerView>(R.id.index_activity_recycler)
        // The Sale tab: the running promotions from the launch (banners apart), no product query
        assertEquals(listOf("act-shirts", "act-tees"), (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as KActivity).activityId })
        assertEquals(listOf("act-summer"), home.banners.map { it.activityId })
        // The Sale tab is filled from data loaded at launch, so no category query is sent.
        assertFalse(server.requests().contains("productV35/queryCategoryInfoWithFacets"))

        // The Women tab: the server's first page of the category, the next one once the list is scrolled to its end
        val tabs = home.view!!.findViewById<MagicIndicator>(R.id.magic_indicator).navigator as CommonNavigator
        (tabs.getPagerTitleView(1) as View).performClick()
        idleUntil("the first page") { productIds(list) == women.take(20) }
        scrollToEnd(list)
        // After the scroll the list holds all 32 Women products, which are 20 from the first page
        // and 12 from the second.
        idleUntil("the second page") { productIds(list) == women }

        // Signed out, a product past the first 30 places asks for sign-in
        tapProduct(list, 31)
        // The sign-in screen is started for a result, so it is read from the for-result queue.
        assertEquals(UserActivity::class.java.name, shadowOf(index).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun bannerNoticeAndNewUserAdvertOpenTheirPages() {
        val index = openApp()
        val home = index.fragments[0] as CategoryInnerFragment
        // A new user gets the advert, whose image opens the registration
        passTime(500)
        idleUntil("the advert") { index.supportFragmentManager.findFragmentByTag(AdvertiseDialogFragment::class.java.name) != null }
        val advert = index.supportFragmentManager.findFragmentByTag(AdvertiseDialogFragment::class.java.name) as AdvertiseDialogFragment
        advert.view!!.findViewById<View>(R.id.index_new_user_img).performClick()
        assertEquals(UserActivity::class.java.name, shadowOf(index).nextStartedActivity.component!!.className)

        // The banner opens its promotion
        val banner = home.view!!.findViewById<Banner<*, *>>(R.id.index_banner)
        // Banner pages live in the RecyclerView that ViewPager2 holds as its first child. The
        // holder at the current item is the page in view.
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        pages.findViewHolderForAdapterPosition(banner.currentItem)!!.itemView.performClick()
        assertEquals(ActivitiesActivity::class.java.name, shadowOf(index).nextStartedActivity.component!!.className)
        assertEquals("act-summer", app.getActivityInfo()!!.activityId)

        // The notice opens its page in the browser
        val notice = home.view!!.findViewById<View>(R.id.index_message_notify_chat)
        assertEquals("Free shipping", texts(notice).first())
        notice.performClick()
        val browser = shadowOf(index).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, browser.component!!.className)
        // The notice opens its page from the fake server, which is passed to the browser under
        // BrowserActivity.urlKey.
        assertEquals(server.baseUrl() + "/pages/free-shipping.html", browser.getStringExtra(BrowserActivity.urlKey))
    }
}
