/*
 * Opens a promotion from the home feed and checks two things on ActivityProductsFragment. The
 * product list must page, with the first 20 of 28 tees at once and the other 8 after scrolling to
 * the last row. The countdown must show the time left to the end of the promotion that the app has
 * stored.
 */
package wellatra.com.kfashiontiy.moudles.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import wellatra.com.kfashiontiy.extra.getActivityInfo
import wellatra.com.kfashiontiy.moudles.BrowsingScreens

class PromotionListTest : BrowsingScreens() {

    @Test
    fun promotionListPagesItsProductsAndCountsDownToItsEnd() {
        val index = openApp()
        val feed = index.fragments[0].view!!.findViewById<RecyclerView>(R.id.index_activity_recycler)
        // The header count is added so that the row clicked is data row 1, whatever headers the
        // feed has.
        holderAt(feed, (feed.adapter as BaseQuickAdapter<*, *>).headerLayoutCount + 1).itemView.performClick()
        val page = followStart<ActivitiesActivity>(index)
        val fragment = page.supportFragmentManager.fragments.first { it is ActivityProductsFragment } as ActivityProductsFragment
        val tees = (1..28).map { "t$it" }
        val list = page.findViewById<RecyclerView>(R.id.activity_recycleView)
        idleUntil("the first page") { fragment.productAdapter.datas.map { it.productId } == tees.take(20) }
        assertEquals("$2.75", texts(holderAt(list, 0).itemView).last())
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idleUntil("the second page") { fragment.productAdapter.datas.map { it.productId } == tees }

        // The countdown shows hours:minutes:seconds left to the promotion's end
        val counter = fragment.mDateCounter
        passTime(500)
        assertEquals(View.VISIBLE, counter.visibility)
        val shown = listOf(counter.hourSecond, counter.hourThird, counter.minuteFirst, counter.minuteSecond, counter.secondFirst, counter.secondSecond)
            .joinToString("") { it!!.text }
        val left = app.getActivityInfo()!!.activityEndTime / 1000 - System.currentTimeMillis() / 1000
        // For example, a display of "013005" gives 1·3600 + 30·60 + 5 = 5405 seconds.
        val shownLeft = shown.substring(0, 2).toLong() * 3600 + shown.substring(2, 4).toLong() * 60 + shown.substring(4, 6).toLong()
        assertEquals("act-tees", app.getActivityInfo()!!.activityId)
        // One second either way is allowed because the clock can tick between rendering and the
        // reads above.
        assertTrue("$shown for $left s left", shownLeft in left - 1..left + 1)
    }
}
