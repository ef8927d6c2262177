/*
 * Checks coupon redemption from the cart tab of the index screen against the test server.
 * openCouponSheet opens the cart tab, waits for the total before any coupon, opens the coupon
 * sheet and returns the cart fragment with the sheet's view. enterCode types a code into the
 * sheet's dialog and lets the delayed send run. Each test then checks both the screen and the
 * server's coupon list for the user signed in by the setup, so the setup must run first.
 */
package wellatra.com.kfashiontiy.moudles.index.cart

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.fawholesale.R
import com.ixlenor.fawholesale.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import wellatra.com.kfashiontiy.moudles.index.IndexActivity
import wellatra.com.kfashiontiy.moudles.index.IndexCartFragment

/** From the cart's coupon bar, redeem a code and choose the coupon; its cut comes off the total. */
class CartCouponTest : ServerTest() {
    /**
     * The same user signs in and is later looked up on the server, so the coupon count read there
     * belongs to the shopper in the test.
     */
    private val email = "ann@example.com"

    /** 20 x 11.0 = 220.0 less the 10.0 cut from 200: 210.0. */
    @Before
    fun fillTheCart() {
        // Signing in comes before filling the cart, under the user whose coupons the tests read
        // back.
        signIn(email)
        addToCart("p1", "RED", "S", 20)
    }

    private fun openCouponSheet(): Pair<IndexCartFragment, View> {
        val index = start<IndexActivity>(Intent(app, IndexActivity::class.java))
        index.findViewById<View>(R.id.index_bottom_cart).performClick()
        val cart = index.supportFragmentManager.fragments.filterIsInstance<IndexCartFragment>().first()
        // Waiting for the pre-coupon total means the cart has loaded before the coupon bar is
        // tapped, and it fixes the value the coupon is later taken from.
        idleUntil("the cart total") { totalOf(cart) == "Total: US$210.0" }
        cart.requireView().findViewById<View>(R.id.cart_top_coupons).performClick()
        // The sheet is found by type among the activity's fragments, so its view is only read once
        // the fragment has been added.
        idleUntil("the coupon sheet") { index.supportFragmentManager.fragments.any { it is CartCouponFragment } }
        return cart to index.supportFragmentManager.fragments.filterIsInstance<CartCouponFragment>().first().requireView()
    }

    /**
     * Reads the first text under the total view; null while none is shown, so the waits just keep
     * polling.
     */
    private fun totalOf(cart: IndexCartFragment) = texts(cart.requireView().findViewById(R.id.cart_detail_total)).firstOrNull()

    private fun enterCode(sheet: View, code: String) {
        sheet.findViewById<View>(R.id.cart_coupon_apply_coupons_btn).performClick()
        idleUntil("the code dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.text_input_edit_text)!!.setText(code)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the sheet sends the code once the keyboard is down, half a second later
        passTime(500)
    }

    @Test
    fun redeemedCouponChosenInTheCartComesOffTheTotal() {
        val (cart, sheet) = openCouponSheet()
        enterCode(sheet, "welcome10")
        val coupons = sheet.findViewById<RecyclerView>(R.id.cart_coupon_recycler)
        // Both the adapter count and the laid-out child count must be 1, because the click below
        // needs a bound row view.
        idleUntil("the redeemed coupon") { coupons.adapter!!.itemCount == 1 && coupons.childCount == 1 }
        // The server holds exactly the one redeemed coupon before it is chosen in the cart.
        assertEquals(1, server.coupons(email).size())
        coupons.getChildAt(0).findViewById<View>(R.id.coupon_item).performClick()
        // Choosing the coupon cuts another 10.0, so the total goes from 210.0 to 200.0.
        idleUntil("the total less the coupon") { totalOf(cart) == "Total: US$200.0" }
    }

    @Test
    fun unknownCodeShowsTheServersMessage() {
        val (_, sheet) = openCouponSheet()
        enterCode(sheet, "NOPE")
        // The message is searched among all texts of the latest dialog's window.
        idleUntil("the server's message") { texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("This coupon code is not valid") }
        // A refused code leaves the user with no coupons on the server.
        assertTrue(server.coupons(email).size() == 0)
    }
}
