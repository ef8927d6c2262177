/*
 * Checks the search page reached from the Categories tab. A keyword search loads two pages of
 * results, a colour filter narrows them, a result opens the product page, and the keyword then
 * appears in a history that can be cleared. A second test checks that a blank keyword sends no
 * search request and shows no results fragment. `openSearch` must come first, and `search` types
 * into the page's field and presses the keyboard's search action.
 */
package wellatra.com.kfashiontiy.moudles.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.session.ServiceLocator
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.extra.getProductDetailParam
import wellatra.com.kfashiontiy.moudles.BrowsingScreens
import wellatra.com.kfashiontiy.moudles.shop.ShopActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopListFragment
import wellatra.com.kfashiontiy.moudles.shop.filter.FilterSectionView

class KeywordSearchTest : BrowsingScreens() {
    /**
     * The server's 28 matches, t1 to t28. They arrive as a first page of 20 and a second page of
     * 8.
     */
    private val tees = (1..28).map { "t$it" }

    /** From the Categories tab's search bar to the search page. */
    private fun openSearch(): SearchActivity {
        val index = openApp()
        index.findViewById<BottomNavigationView>(R.id.bottombar_google).selectedItemId = R.id.index_bottom_search
        // fragments[1] is the view of the tab just selected. Tapping its search field starts
        // SearchActivity, and followStart returns that started activity.
        index.fragments[1].view!!.findViewById<SearchBar>(R.id.base_searchBar).mEditText.performClick()
        return followStart(index)
    }

    private fun search(page: SearchActivity, keyword: String) {
        val edit = page.findViewById<EditText>(R.id.search_editText)
        edit.setText(keyword)
        // Fires the same editor action as the soft keyboard's search key. The search starts here,
        // not when the text is set.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun keywordSearchPagesFiltersAndIsKeptInTheHistory() {
        signIn()
        val page = openSearch()
        // Before any search, the keyword chips are exactly these four, in this order.
        assertEquals(listOf("dress", "shirt", "top", "linen"), texts(page.findViewById(R.id.flex_box)))
        search(page, "tee")
        idleUntil("the results") { page.supportFragmentManager.fragments.any { it is ShopListFragment } }
        val list = page.findViewById<RecyclerView>(R.id.product_list_recycleView)
        // Scrolling to the end below loads the second page. The list then matches all 28 ids in
        // order.
        idleUntil("the first page") { productIds(list) == tees.take(20) }
        scrollToEnd(list)
        idleUntil("the second page") { productIds(list) == tees }

        // Colour Black narrows the results to the server's black tees
        page.findViewById<FilterSectionView>(R.id.product_list_filters).filterTV.performClick()
        val results = page.supportFragmentManager.fragments.first { it is ShopListFragment } as ShopListFragment
        applyFilter(results.rightPopWindow, 0, 1)
        // Every fourth tee from t2, seven in all, is what the server returns for the black filter.
        idleUntil("the filtered results") { productIds(list) == listOf("t2", "t6", "t10", "t14", "t18", "t22", "t26") }

        // Signed in, a product opens its detail
        tapProduct(list, 0)
        // A tap starts ShopActivity for the tapped product, whose id is read back from the detail
        // parameter stored on the app.
        assertEquals(ShopActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertEquals("t2", app.getProductDetailParam()!!.productId)

        // Back on the search page the keyword is in the history, which can be cleared
        page.onBackPressed()
        // History holds only the searched keyword.
        idleUntil("the history") { texts(page.findViewById(R.id.flex_box_history)) == listOf("tee") }
        page.findViewById<View>(R.id.history_delete_img).performClick()
        // Clearing the history hides its section and also empties the stored history.
        assertEquals(View.GONE, page.findViewById<View>(R.id.flex_box_history_parent).visibility)
        assertTrue(ServiceLocator.getHistoryStore().getHistory().isEmpty())
    }

    @Test
    fun anEmptyKeywordStartsNoSearch() {
        val page = openSearch()
        // The keyword is whitespace only, and this test runs without signing in.
        search(page, "   ")
        idleFor(500)
        // The 500 ms idle leaves time for a request to be sent, so no searchProducts call
        // afterwards means none was made.
        assertFalse(server.requests().contains("productV35/searchProducts"))
        assertFalse(page.supportFragmentManager.fragments.any { it is ShopListFragment })
    }
}
