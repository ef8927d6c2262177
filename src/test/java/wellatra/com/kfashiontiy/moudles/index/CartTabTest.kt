/*
 * Checks the cart tab against the test server's cart: the total button, the breakdown sheet,
 * deleting a line in delete mode, leaving delete mode with Back, and a quantity change that moves
 * a product into another price tier. fillTheCart signs in and puts three lines on the server
 * before every test, so each test opens onto the same six rows. Totals are compared as the exact
 * button text, so any change to the "Total: US$" wording or to the number format breaks these
 * checks.
 */
package wellatra.com.kfashiontiy.moudles.index

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.fawholesale.R
import com.ixlenor.fawholesale.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import wellatra.com.kfashiontiy.moudles.index.cart.CartDetailFragment

/**
 * The cart tab shows the server's cart with its totals (tier prices, full-cut rules), the price breakdown,
 * quantity changes and deletes.
 */
class CartTabTest : ServerTest() {
    /**
     * Every test signs in with this account, and its cart and orders are read back from the server
     * under it.
     */
    private val email = "ann@example.com"

    /** Rows: p1, p1 RED/S x10, p1 RED/M x10, p2, p2 WHITE/S x4, footer. 20 x 11.0 + 4 x 18.0 = 292.0, less the 10.0 cut from 200. */
    @Before
    fun fillTheCart() {
        signIn(email)
        addToCart("p1", "RED", "S", 10)
        addToCart("p1", "RED", "M", 10)
        addToCart("p2", "WHITE", "S", 4)
    }

    /**
     * Starts IndexActivity, switches to the cart tab and waits for all six rows from fillTheCart,
     * so callers can address rows by position.
     */
    private fun openCartTab(): IndexCartFragment {
        val index = start<IndexActivity>(Intent(app, IndexActivity::class.java))
        index.findViewById<View>(R.id.index_bottom_cart).performClick()
        val cart = index.supportFragmentManager.fragments.filterIsInstance<IndexCartFragment>().first()
        idleUntil("the cart rows") { list(cart).adapter!!.itemCount == 6 }
        return cart
    }

    private fun list(cart: IndexCartFragment) = cart.requireView().findViewById<RecyclerView>(R.id.cart_list_recycler)

    /**
     * Scrolls first because a RecyclerView only binds view holders for positions on screen; an
     * off-screen row has no holder and no view to click.
     */
    private fun row(cart: IndexCartFragment, position: Int): View {
        list(cart).scrollToPosition(position)
        idleUntil("row $position") { list(cart).findViewHolderForAdapterPosition(position) != null }
        return list(cart).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The first text found under the total view is taken as its label, e.g. "Total: US$282.0".
     */
    private fun totalButton(cart: IndexCartFragment) = texts(cart.requireView().findViewById(R.id.cart_detail_total)).first()

    /**
     * Casts the latest dialog to AlertDialog; if the latest dialog is of another type, this throws
     * ClassCastException.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun cartTabShowsTotalsBreakdownAndDeletes() {
        val cart = openCartTab()
        idleUntil("the total") { totalButton(cart) == "Total: US$282.0" }
        cart.requireView().findViewById<View>(R.id.cart_detail_total).performClick()
        idleUntil("the price breakdown") { cart.parentFragmentManager.fragments.any { it is CartDetailFragment } }
        val breakdown = cart.parentFragmentManager.fragments.filterIsInstance<CartDetailFragment>().first()
        // Both the undiscounted 292.0 and the final 282.0 must appear in the breakdown.
        assertTrue(texts(breakdown.requireView()).containsAll(listOf("US$292.0", "US$282.0")))
        breakdown.dismiss()

        // Delete, tick p2's line, Done: the server drops it and the reloaded cart is 220.0 less the 10.0 cut
        val toolbar = cart.requireView().findViewById<Toolbar>(R.id.base_toolbar)
        // Menu item 3 toggles delete mode; pressed again, while titled Done, it applies the
        // deletion.
        toolbar.menu.performIdentifierAction(3, 0)
        idleFor(100)
        // Position 4 is p2's WHITE/S line: 0 is p1, 1 is RED/S, 2 is RED/M, 3 is p2 and 4 is
        // WHITE/S.
        row(cart, 4).findViewById<View>(R.id.cart_qty_checkbox).performClick()
        toolbar.menu.performIdentifierAction(3, 0)
        // Only one product group, p1's, is left on the server.
        idleUntil("the server's cart") { server.cart(email).getAsJsonArray("cartItems").size() == 1 }
        // Four rows remain: p1, its two lines and the footer.
        idleUntil("the reloaded total") { list(cart).adapter!!.itemCount == 4 && totalButton(cart) == "Total: US$210.0" }
    }

    @Test
    fun backLeavesDeleteMode() {
        val cart = openCartTab()
        val toolbar = cart.requireView().findViewById<Toolbar>(R.id.base_toolbar)
        toolbar.menu.performIdentifierAction(3, 0)
        // The item's title shows the mode: Done while deleting, Delete otherwise.
        idleUntil("delete mode") { toolbar.menu.findItem(3)?.title == "Done" }
        // Back is sent as a down then up key event, as a real key press would arrive.
        cart.requireActivity().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        cart.requireActivity().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idleUntil("the cart out of delete mode") { toolbar.menu.findItem(3)?.title == "Delete" }
    }

    @Test
    fun totalAfterAQuantityChangeIsTheServersTotal() {
        val cart = openCartTab()
        // RED/S 10 -> 50: p1 reaches 60 pieces, the 9.5 tier: 60 x 9.5 + 72.0 = 642.0, less the 35.0 cut from 500
        row(cart, 1).findViewById<View>(R.id.cart_qty_edit).performClick()
        idleUntil("the quantity dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        latestDialog().findViewById<EditText>(R.id.text_input_edit_text)!!.setText("50")
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("the server's quantity") {
            // The first product group's first line is RED/S, so its colorQty must become 50.
            server.cart(email).getAsJsonArray("cartItems")[0].asJsonObject.getAsJsonArray("cartItems")[0].asJsonObject["colorQty"].asInt == 50
        }
        idleUntil("the new total") { totalButton(cart) == "Total: US$607.0" }

        // the server takes the cart's total when the order is placed
        cart.requireView().findViewById<View>(R.id.cart_place_order).performClick()
        idleUntil("the order") { server.orders(email).size() == 1 }
        // The placed order must carry the same 607.0 the cart showed, to within 0.001.
        assertEquals(607.0, server.orders(email)[0].asJsonObject["orderPayShould"].asDouble, 0.001)
    }
}
