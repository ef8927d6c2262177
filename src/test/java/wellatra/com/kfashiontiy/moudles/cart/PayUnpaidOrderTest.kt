/*
 * Pays an order that was placed and left unpaid, reached from the order list or from the order
 * detail. Both paths open CartActivity straight at the payment step through paymentStep. One run
 * approves PayPal and checks the server's new order state and pay way. The other runs a card the
 * server declines and checks that the state does not change.
 */
package wellatra.com.kfashiontiy.moudles.cart

import android.view.View
import android.widget.EditText
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import wellatra.com.kfashiontiy.moudles.order.OrderDetailFragment
import wellatra.com.kfashiontiy.moudles.order.OrderJobTest

class PayUnpaidOrderTest : OrderJobTest() {

    /** The checkout opened on an unpaid order: queryOrderById, then straight to the payment step. */
    private fun paymentStep(checkout: CartActivity): View {
        // topOf waits for the place-order fragment to be on top before its view is taken.
        val root = topOf<CartPlaceOrderFragment>(checkout).requireView()
        idleUntil("the payment step") { root.findViewById<View>(R.id.cart_step3_pay).isShown }
        // The recipient name and the US$180.0 total confirm that the unpaid order was loaded
        // rather than a new cart.
        assertTrue(texts(root).containsAll(listOf("Ann Lee", "US$180.0")))
        return root
    }

    @Test
    fun payAnUnpaidOrderFromTheOrderListWithPayPal() {
        signIn()
        val orderId = placeUnpaidOrder()
        val orders = openOrders()
        // On this list row, the button with the order_list_item_delete id is the one that starts
        // the checkout for an unpaid order.
        firstOrderRow(orders).findViewById<View>(R.id.order_list_item_delete).performClick()
        val checkout = followStart<CartActivity>(orders)
        paymentStep(checkout)
        // Payments are accepted only from here on, so this run reaches the success page.
        server.acceptPayments(true)
        checkout.findViewById<View>(R.id.cart_step2_next).performClick()
        approvePayPal(checkout)
        topOf<CartPlaceOrderSuccessFragment>(checkout)
        assertEquals(200, server.order(orderId)["orderState"].asJsonObject["statusCode"].asInt)
        assertEquals(210, server.order(orderId)["orderPayWay"].asInt)
    }

    @Test
    fun aDeclinedCardShowsTheFailureAndTheOrderStaysUnpaid() {
        signIn()
        // The card is added before the order is placed so that the payment step can list it,
        // ending in 4242.
        addCard()
        val orderId = placeUnpaidOrder()
        val orders = openOrders()
        firstOrderRow(orders).findViewById<View>(R.id.order_list_item_parent).performClick()
        topOf<OrderDetailFragment>(orders).requireView().let { detail ->
            idleUntil("the pay button") { detail.findViewById<View>(R.id.order_detail_operation_pay).isShown }
            detail.findViewById<View>(R.id.order_detail_operation_pay).performClick()
        }
        val checkout = followStart<CartActivity>(orders)
        val root = paymentStep(checkout)
        root.findViewById<View>(R.id.checkout_pay_card_radio).performClick()
        assertTrue(texts(root).any { it.endsWith("4242") })
        root.findViewById<EditText>(R.id.checkout_card_cvc).setText("123")
        root.findViewById<EditText>(R.id.checkout_card_postal_code).setText("90001")
        // acceptPayments is not turned on in this test, so the server declines the charge.
        checkout.findViewById<View>(R.id.cart_step2_next).performClick()
        assertEquals(app.getString(R.string.error_msg_payment_processor_declined), shownDialog().message)
        // The request log shows that the payment call was really sent, so the dialog is not a
        // client-side rejection.
        assertTrue("orderV35/placeOrderStep3" in server.requests())
        assertEquals(100, server.order(orderId)["orderState"].asJsonObject["statusCode"].asInt)
    }
}
