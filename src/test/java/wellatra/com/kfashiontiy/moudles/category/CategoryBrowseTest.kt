/*
 * Opens the Women category from the category tree tab and checks how its CategoryActivity list
 * behaves. One test covers the sub-category header and the tabs, and the other covers the filter
 * and sort popups from BrowsingScreens. openWomen switches the tree to Men and back before tapping
 * View All. That shows the right-hand list follows the selected top-level entry. It then returns
 * the activity the tap starts.
 */
package wellatra.com.kfashiontiy.moudles.category

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixlenor.fawholesale.R
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.junit.Assert.assertEquals
import org.junit.Test
import wellatra.com.kfashiontiy.moudles.BrowsingScreens
import wellatra.com.kfashiontiy.moudles.shop.filter.FilterSectionView

class CategoryBrowseTest : BrowsingScreens() {

    /**
     * Gathers every descendant whose text matches, using the framework's text search.
     */
    private fun View.findViewsWithText(text: String) = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    private fun openWomen(): CategoryActivity {
        val index = openApp()
        index.findViewById<BottomNavigationView>(R.id.bottombar_google).selectedItemId = R.id.index_bottom_search
        val tree = index.fragments[1].view!!
        val tops = tree.findViewById<RecyclerView>(R.id.left_rv)
        val content = tree.findViewById<RecyclerView>(R.id.right_rv)
        // Four rows stand for View All plus the three Women sub categories, which shows the tree
        // has loaded.
        idleUntil("the tree") { content.childCount == 4 }
        assertEquals(listOf("Women", "Men"), texts(tops))
        assertEquals(listOf("View All", "Dresses", "Tops", "Tees"), texts(content))
        holderAt(tops, 1).itemView.performClick()
        idleUntil("the Men branch") { texts(content) == listOf("View All", "Shirts") }
        holderAt(tops, 0).itemView.performClick()
        idleUntil("the Women branch") { texts(content).size == 4 }
        holderAt(content, 0).itemView.performClick()
        return followStart(index)
    }

    @Test
    fun categoryTreeOpensACategoryListWithItsSubCategoryTabs() {
        val category = openWomen()
        val list = category.findViewById<RecyclerView>(R.id.index_activity_recycler)
        // The first page is women.take(20): p3, p1, p2, p4 and then t1 to t16.
        idleUntil("the category's first page") { productIds(list) == women.take(20) }
        // The pager header offers the sub categories and opens one; the tabs switch the list to one of them
        val pager = category.findViewById<View>(R.id.category_index_categories)
        assertEquals(listOf("#CATEGORIES", "Dresses", "Tops", "Tees"), texts(pager))
        (pager.findViewsWithText("Tops").single().parent as View).performClick()
        val tops = followStart<CategoryActivity>(category)
        idleUntil("the Tops list") { productIds(tops.findViewById(R.id.index_activity_recycler)) == listOf("p3", "p4") }
        val tabs = category.findViewById<MagicIndicator>(R.id.magic_indicator).navigator as CommonNavigator
        (tabs.getPagerTitleView(3) as View).performClick()
        idleUntil("the Tees tab") { productIds(list) == women.drop(4).take(20) }
    }

    @Test
    fun aFilterNarrowsTheListAndTheSortOrdersIt() {
        val category = openWomen()
        val fragment = category.supportFragmentManager.fragments.first { it is CategoryInnerFragment } as CategoryInnerFragment
        val list = category.findViewById<RecyclerView>(R.id.index_activity_recycler)
        idleUntil("the category's first page") { productIds(list) == women.take(20) }
        val bar = category.findViewById<FilterSectionView>(R.id.f_category_item_filter)
        bar.filterTV.performClick()
        // The popup is shown after a delay, so half a second passes before its contents are used.
        passTime(500)
        applyFilter(fragment.rightPopWindow, 2, 1) // Price 10-20
        // Applying the filter closes the popup and must restore the window alpha, which is dimmed
        // while the popup is open.
        assertEquals("the window is no longer dimmed", 1f, category.window.attributes.alpha)
        idleUntil("the filtered list") { productIds(list) == listOf("p1", "p2", "p4") }
        bar.sortByTV.performClick()
        pickSort(1) // price up
        // Sort entry 1 reorders the three filtered products from p1, p2, p4 to p1, p4, p2.
        idleUntil("the sorted list") { productIds(list) == listOf("p1", "p4", "p2") }
    }
}
