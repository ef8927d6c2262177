/*
 * Runs the whole checkout from the cart tab, with an address in step 1, options in step 2 and a
 * card in step 3. It checks the totals, that the order is created and the cart emptied at step 2,
 * and how the server records the payment. openCheckout signs in, fills the cart, taps Place order
 * and stores the opened CartActivity in checkout. dialogOf and clickFirstRow depend on that, so
 * openCheckout has to run first in each test. A second test backs out of a new order and checks
 * that the server cancels it.
 */
package wellatra.com.kfashiontiy.moudles.cart

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import wellatra.com.kfashiontiy.moudles.cart.widgets.DealShortageDialogFragment
import wellatra.com.kfashiontiy.moudles.cart.widgets.InvoiceCustomSelectorFragment
import wellatra.com.kfashiontiy.moudles.cart.widgets.ShippingWaysDialogFragment
import wellatra.com.kfashiontiy.moudles.index.IndexCartFragment
import wellatra.com.kfashiontiy.moudles.order.OrderJobTest
import wellatra.com.kfashiontiy.moudles.user.address.AddressModifyFragment
import wellatra.com.kfashiontiy.moudles.user.bankcard.BankCardModifyFragment

class PlaceOrderTest : OrderJobTest() {

    /**
     * Set only by openCheckout. Reading it before that throws.
     */
    private lateinit var checkout: CartActivity

    /** The cart tab's "Place order": step 1 on the server, then the checkout page. */
    private fun openCheckout(): CartPlaceOrderFragment {
        signIn()
        fillCart()
        val index = openApp(R.id.index_bottom_cart)
        val cart = index.supportFragmentManager.fragments.filterIsInstance<IndexCartFragment>().first()
        // The cart list loads asynchronously, and the Place order button needs rows to act on.
        idleUntil("the cart") { cart.view?.findViewById<RecyclerView>(R.id.cart_list_recycler)?.childCount ?: 0 > 0 }
        cart.requireView().findViewById<Button>(R.id.cart_place_order).performClick()
        checkout = followStart(index)
        return topOf(checkout)
    }

    /**
     * The dialogs are found by a tag equal to their class name. The wait lasts until the dialog's
     * view exists, because show() commits the fragment asynchronously.
     */
    private inline fun <reified T : DialogFragment> dialogOf(): View {
        idleUntil(T::class.java.simpleName) { checkout.supportFragmentManager.findFragmentByTag(T::class.java.name)?.view != null }
        return checkout.supportFragmentManager.findFragmentByTag(T::class.java.name)!!.requireView()
    }

    private fun clickFirstRow(list: RecyclerView) {
        // Rows are created only after the dialog's list has been laid out.
        idleUntil("a row") { list.childCount > 0 }
        list.getChildAt(0).performClick()
    }

    @Test
    fun placeAnOrderFromTheCartAndPayByCard() {
        val page = openCheckout()
        val root = page.requireView()

        // Step 1: a new address.
        root.findViewById<View>(R.id.cart_address_add).performClick()
        val form = topOf<AddressModifyFragment>(checkout)
        form.fullNameET.setText("ann lee")
        form.streetET.setText("1 Main St")
        form.stateET.setText("California")
        form.cityET.setText("Los Angeles")
        form.zipcodeET.setText("90001")
        form.phoneET.setText("5550100")
        form.requireView().findViewById<View>(R.id.address_save).performClick()
        // Saving the address pops the form. Waiting for the checkout fragment to be back on top
        // makes root current again.
        topOf<CartPlaceOrderFragment>(checkout)
        idleUntil("step 2") { root.findViewById<View>(R.id.cart_placeorder_step2_parent).isShown }

        // Step 2: shipping way, customs value and shortage handling, then "Place order".
        root.findViewById<View>(R.id.cart_placrorder_inner_shipping_section).performClick()
        clickFirstRow(dialogOf<ShippingWaysDialogFragment>().findViewById(R.id.cart_shippingways_rv))
        root.findViewById<View>(R.id.cart_placrorder_inner_invoice_section).performClick()
        val invoice = dialogOf<InvoiceCustomSelectorFragment>()
        invoice.findViewById<View>(R.id.cart_place_order_custom_invoice_platform).performClick()
        invoice.findViewById<View>(R.id.custom_invoice_complete).performClick()
        root.findViewById<View>(R.id.cart_placrorder_inner_dealshortage_section).performClick()
        clickFirstRow(dialogOf<DealShortageDialogFragment>().findViewById(R.id.cart_place_order_deal_shortage_rv))
        // The item subtotal US$132.0 plus the US$48.0 extra gives the US$180.0 total, which is the
        // amount asserted as paid at the end.
        assertTrue(texts(root).containsAll(listOf("DHL Express", "US$132.0", "+ US$48.0", "US$180.0")))
        checkout.findViewById<View>(R.id.cart_step2_next).performClick()
        idleUntil("the payment step") { root.findViewById<View>(R.id.cart_step3_pay).isShown }
        // Step 2's Next creates the order. It is read from the server only after the payment step
        // shows, which is also when the cart count has reached 0.
        val orderId = server.orders(email)[0].asJsonObject["orderId"].asString
        assertEquals(0, server.cart(email)["cartCount"].asInt)

        // Step 3: a new card, its CVC and postal code, "Check out".
        root.findViewById<View>(R.id.checkout_pay_card_radio).performClick()
        root.findViewById<View>(R.id.cart_bank_card_add).performClick()
        val card = topOf<BankCardModifyFragment>(checkout).requireView()
        card.findViewById<EditText>(R.id.bankcard_fullname).setText("Ann Lee")
        card.findViewById<EditText>(R.id.bankcard_cardnumber).setText("4242424242424242")
        // The validity period is entered as four digits with no separator.
        card.findViewById<EditText>(R.id.bankcard_valid_period).setText("1230")
        card.findViewById<View>(R.id.bankcard_save).performClick()
        topOf<CartPlaceOrderFragment>(checkout)
        root.findViewById<EditText>(R.id.checkout_card_cvc).setText("123")
        root.findViewById<EditText>(R.id.checkout_card_postal_code).setText("90001")
        // Payments are accepted only from this point, just before the final Check out.
        server.acceptPayments(true)
        checkout.findViewById<View>(R.id.cart_step2_next).performClick()

        topOf<CartPlaceOrderSuccessFragment>(checkout)
        val order = server.order(orderId)
        assertEquals(200, order["orderState"].asJsonObject["statusCode"].asInt)
        assertEquals(180.0, order["orderPayActual"].asDouble, 0.001)
        assertEquals("4242424242424242", order["orderPayAccount"].asString)
    }

    @Test
    fun backOnANewOrderCancelsItOnTheServer() {
        openCheckout()
        // The order already exists on the server as soon as the checkout opens, so backing out has
        // one to cancel.
        val orderId = server.orders(email)[0].asJsonObject["orderId"].asString
        checkout.onBackPressed()
        // Backing out first asks for confirmation. The cancel request goes out only after confirm.
        shownDialog().confirm()
        // The close and the cancel request are awaited separately because both happen
        // asynchronously after confirm.
        idleUntil("the checkout closed") { checkout.isFinishing }
        idleUntil("the cancel request") { "orderV35/cancelOrder" in server.requests() }
        assertEquals(500, server.order(orderId)["orderState"].asJsonObject["statusCode"].asInt)
    }
}
