package wellatra.com.kfashiontiy.moudles

import android.view.View
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixlenor.falibrary.entry.base.BaseEntry
import com.ixlenor.fawholesale.R
import com.ixlenor.fawholesale.ServerTest
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.moudles.category.adpters.ProductsItemProvider
import wellatra.com.kfashiontiy.moudles.shop.filter.FiltersPopupWindow

/** The browsing job tests' shared steps on top of ServerTest: product lists, the filter and sort popups. */
abstract class BrowsingScreens : ServerTest() {
    /** Women (c1) and its sub categories in the server's default order (hottest first). */
    protected val women = listOf("p3", "p1", "p2", "p4") + (1..28).map { "t$it" }

    /** The ids of the products a BRVAH list holds, in order. */
    protected fun productIds(list: RecyclerView): List<String> =
        (list.adapter as BaseQuickAdapter<*, *>).data.mapNotNull { (it as BaseEntry).toProduct()?.productId }

    /** Scrolls the list to its last row, as the user does; the row's binding starts the next page. */
    protected fun scrollToEnd(list: RecyclerView) {
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idleFor(300)
    }

    /** The laid-out view holder at an adapter position, scrolled into view. */
    protected fun holderAt(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
        list.scrollToPosition(position)
        idleUntil("row $position laid out") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!
    }

    /** Taps the image of the product at [index] of a BRVAH list's data. */
    protected fun tapProduct(list: RecyclerView, index: Int) {
        val holder = holderAt(list, (list.adapter as BaseQuickAdapter<*, *>).headerLayoutCount + index)
        (holder as ProductsItemProvider.CProductViewHolder).viewPager.getChildAt(0).performClick()
    }

    /** In an open filter popup, taps the facet at [group]/[child] and then Apply. */
    protected fun applyFilter(popup: FiltersPopupWindow, group: Int, child: Int) {
        val groups = popup.contentView.findViewById<android.widget.ExpandableListView>(R.id.filter_expandable_view)
        groups.expandableListAdapter.getChildView(group, child, false, null, groups).performClick()
        popup.contentView.findViewById<View>(R.id.filter_right_btn_apply).performClick()
    }

    /** Picks the entry at [position] of the sort menu the sort button has just opened. */
    protected fun pickSort(position: Int) {
        val menu = shadowOf(app).latestPopupWindow.contentView as ListView
        menu.performItemClick(menu.adapter.getView(position, null, menu), position, position.toLong())
    }
}
