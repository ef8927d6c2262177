/*
 * Walks the stand pages starting from the home tab, which the server is first told to show as
 * stand home. Home products page from 30 to 33. A banner item opens the Women room. Its
 * related-navigation popup dims the window and opens a collection backed by stands/queryProducts.
 * In the collection the test opens a product and reopens the filter after filtering, then goes
 * back to the room and uses its tabs. Each step follows the activity started by the previous one,
 * so the steps must run in this order.
 */
package wellatra.com.kfashiontiy.moudles.stand

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.fawholesale.R
import com.youth.banner.Banner
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.extra.getProductDetailParam
import wellatra.com.kfashiontiy.moudles.BrowsingScreens
import wellatra.com.kfashiontiy.moudles.shop.ShopActivity
import wellatra.com.kfashiontiy.moudles.shop.filter.FilterSectionView

class StandPagesTest : BrowsingScreens() {

    @Test
    fun standHomeOpensARoomWhoseRelatedNavOpensACollection() {
        // Set before the app opens, so the first tab comes up as the stand home.
        server.showStandHome(true)
        signIn()
        val index = openApp()
        val home = index.fragments[0] as StandFragment
        val list = home.view!!.findViewById<RecyclerView>(R.id.f_stand_index_recycler)
        // Home: the home room's houses and first 30 products from the launch, the rest from the server once scrolled
        val hottest = listOf("p3", "p1", "p2", "p5", "p4") + (1..28).map { "t$it" }
        idleUntil("the home room") { productIds(list) == hottest.take(30) }
        scrollToEnd(list)
        idleUntil("the next page") { productIds(list) == hottest }

        // The banner's second item opens the Women stand room
        list.scrollToPosition(0)
        val banner = holderAt(list, 0).itemView.findViewById<Banner<*, *>>(R.id.f_stand_banner)
        // Moves the banner one item on without smooth scrolling. The 200 ms idle lets the move
        // settle before the page is read.
        banner.setCurrentItem(banner.currentItem + 1, false)
        idleFor(200)
        // ViewPager2's first child is its inner RecyclerView. The holder at the banner's current
        // item is the page on screen.
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        pages.findViewHolderForAdapterPosition(banner.currentItem)!!.itemView.performClick()
        val room = followStart<StandActivity>(index)
        val roomList = room.findViewById<RecyclerView>(R.id.f_stand_index_recycler)
        idleUntil("the Women room") { productIds(roomList) == women.take(30) }
        assertEquals("Women", room.findViewById<View>(R.id.base_toolbar).findViewById<TextView>(R.id.toolbarTitle).text.toString())

        // Its related navigation dims the room until it is closed, and opens the New in collection, whose products come from stands/queryProducts
        val related = room.findViewById<FilterSectionView>(R.id.f_stand_filter).relatedTv
        related.performClick()
        val roomPage = room.supportFragmentManager.fragments.first { it is StandFragment } as StandFragment
        passTime(500)
        // The 500 ms passed before this lets the popup open. Its window alpha is 0.9 while it is
        // shown and goes back to 1 once it is closed.
        assertEquals(0.9f, room.window.attributes.alpha)
        roomPage.relatedNavPopupWindow.contentView.findViewById<View>(R.id.related_img_close).performClick()
        assertEquals(1f, room.window.attributes.alpha)
        related.performClick()
        val nav = roomPage.relatedNavPopupWindow
        // The popup's first chip is the New in collection.
        nav.flexboxLayout.getChildAt(0).performClick()
        val collection = followStart<StandActivity>(room)
        val collectionList = collection.findViewById<RecyclerView>(R.id.f_stand_product_list)
        idleUntil("the collection") { productIds(collectionList) == listOf("p3", "p1", "p5") }
        // The collection's products come from stands/queryProducts, which is checked as the most
        // recent request.
        assertEquals("stands/queryProducts", server.requests().last())

        // Signed in, a product opens its detail
        tapProduct(collectionList, 2)
        assertEquals(ShopActivity::class.java.name, shadowOf(collection).nextStartedActivity.component!!.className)
        assertEquals("p5", app.getProductDetailParam()!!.productId)

        // A filter narrows the collection; the filter then opens again, to change or clear it
        val collectionPage = collection.supportFragmentManager.fragments.first { it is StandProductCollectionFragment } as StandProductCollectionFragment
        val filter = collection.findViewById<FilterSectionView>(R.id.f_stand_product_collection_filter).filterTV
        filter.performClick()
        val firstPopup = collectionPage.rightPopWindow
        applyFilter(firstPopup, 0, 0)
        // Filtering by the first option of the first section leaves one or two products.
        idleUntil("the filtered collection") { productIds(collectionList).size in 1..2 }
        filter.performClick()
        // Tapping the filter again builds a new popup, a different object from the first, and
        // shows it.
        assertTrue(collectionPage.rightPopWindow !== firstPopup && collectionPage.rightPopWindow.isShowing)

        // The room's tabs switch it to a sub category's room
        val tabs = room.findViewById<MagicIndicator>(R.id.f_stand_magic_indicator).navigator as CommonNavigator
        (tabs.getPagerTitleView(1) as View).performClick()
        idleUntil("the Dresses room") { productIds(roomList) == listOf("p1", "p2") }
    }
}
