/*
 * Opens a product page, taps its Add to cart button and waits for the quantity sheet's size rows.
 * The first test steps quantities for two sizes and confirms them. It then checks the fake
 * server's cart lines, and checks that the cart tab of a fresh IndexActivity loads the same count
 * into the cart store and the bottom bar's badge. The second test checks that the stepper stays
 * between zero and the size's stock. `qtyOf`, `tap` and `shownQty` reach one row's stepper and its
 * shown number.
 */
package wellatra.com.kfashiontiy.moudles.shop.detail

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.session.ServiceLocator
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixlenor.fawholesale.R
import com.ixlenor.fawholesale.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Test
import wellatra.com.kfashiontiy.moudles.index.IndexActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopDetailFragment
import wellatra.com.kfashiontiy.moudles.shop.widgets.ShopQtyView

/** The product page's Add to cart opens the quantity sheet; its sizes go to the server's cart. */
class AddToCartTest : ServerTest() {

    private fun openAddCart(productId: String, colorCode: String): View {
        val shop = start<ShopActivity>(ShopActivity.createIntent(app, ShopDetailFragment.ProductDeitailParam(productId, colorCode, false)))
        idleUntil("the product") { shop.supportFragmentManager.fragments.filterIsInstance<ShopDetailFragment>().first().product != null }
        // The product page and the sheet both use the product_detail_buy_now id. Here it opens the
        // sheet, and inside the sheet it confirms the choice.
        shop.findViewById<View>(R.id.product_detail_buy_now).performClick()
        idleUntil("the add-to-cart sheet") { shop.supportFragmentManager.fragments.any { it is AddCartFragment } }
        val sheet = shop.supportFragmentManager.fragments.filterIsInstance<AddCartFragment>().first().requireView()
        // The rows are read by child index, so tests may only touch rows that are already laid
        // out.
        idleUntil("the size rows") { sizeRows(sheet).childCount > 0 }
        return sheet
    }

    private fun sizeRows(sheet: View) = sheet.findViewById<RecyclerView>(R.id.add_cart_size_number_recycler)

    /**
     * The row index is a child position among the laid-out rows, not an adapter position.
     */
    private fun qtyOf(sheet: View, row: Int) = sizeRows(sheet).getChildAt(row).findViewById<ShopQtyView>(R.id.add_cart_item_qty)

    /**
     * Each click moves the stepper one step, so the number of taps is the number of steps
     * attempted.
     */
    private fun tap(qty: ShopQtyView, id: Int, times: Int) = repeat(times) { qty.findViewById<View>(id).performClick() }

    private fun shownQty(qty: ShopQtyView) = qty.findViewById<TextView>(R.id.base_qty).text.toString()

    @Test
    fun chosenSizesGoToTheServersCartAndTheCartTabBadgeFollowsIt() {
        signIn()
        val sheet = openAddCart("p1", "RED")
        tap(qtyOf(sheet, 0), R.id.base_qty_add, 4)   // S
        tap(qtyOf(sheet, 1), R.id.base_qty_add, 3)   // M
        sheet.findViewById<View>(R.id.product_detail_buy_now).performClick()
        // The wait compares against the total quantity, 4 for S plus 3 for M, which makes 7.
        idleUntil("the server's cart") { server.cart("ann@example.com").get("cartCount").asInt == 7 }
        // The cart groups its lines. The first group's own cartItems array holds the colour, size
        // and quantity lines.
        val lines = server.cart("ann@example.com").getAsJsonArray("cartItems")[0].asJsonObject.getAsJsonArray("cartItems")
        assertEquals(listOf("RED/S/4", "RED/M/3"), lines.map { it.asJsonObject.let { l -> "${l["colorCode"].asString}/${l["colorSizeCode"].asString}/${l["colorQty"].asInt}" } })

        // the cart tab reads the server's cart into the cart store and the badge
        val index = start<IndexActivity>(Intent(app, IndexActivity::class.java))
        index.findViewById<View>(R.id.index_bottom_cart).performClick()
        idleUntil("the cart count") { ServiceLocator.getServiceI().getCartCount() == 7 }
        assertEquals(listOf("p1"), ServiceLocator.getServiceI().products.map { it.productId })
        val badge = index.findViewById<BottomNavigationView>(R.id.bottombar_google).getBadge(R.id.index_bottom_cart)!!
        assertEquals(true, badge.isVisible)
        assertEquals(7, badge.number)
    }

    @Test
    fun quantityStepperStaysWithinTheStock() {
        signIn()
        val sheet = openAddCart("p4", "BLACK")
        val large = qtyOf(sheet, 2)   // L: 2 in stock
        // L has 2 in stock, so three taps on add stop at 2.
        tap(large, R.id.base_qty_add, 3)
        assertEquals("2", shownQty(large))
        // Three taps on reduce stop at 0 and never go below it.
        tap(large, R.id.base_qty_reduce, 3)
        assertEquals("0", shownQty(large))
    }
}
