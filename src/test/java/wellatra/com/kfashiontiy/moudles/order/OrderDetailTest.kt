/*
 * Drives the order detail screen from the order list, on orders placed on the test server.
 * openDetail opens the order list, taps the first order and waits for the detail's main layout. It
 * keeps the orders activity in a field for the later fragment and activity checks. One test
 * cancels and then deletes an unpaid order. The other tracks a shipped order, opens the chat about
 * it and buys it again. Each step is checked on the screen and in the server's records.
 */
package wellatra.com.kfashiontiy.moudles.order

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.moudles.chat.ChatActivity
import wellatra.com.kfashiontiy.moudles.index.IndexCartFragment

class OrderDetailTest : OrderJobTest() {

    /**
     * Set by openDetail and then used to find the top fragment and the activities started from
     * this screen.
     */
    private lateinit var orders: OrdersActivity

    /** The order list, then the first order's detail, loaded. */
    private fun openDetail(): View {
        orders = openOrders()
        firstOrderRow(orders).findViewById<View>(R.id.order_list_item_parent).performClick()
        // The detail fragment is looked up on top of the orders activity after the row is tapped.
        val detail = topOf<OrderDetailFragment>(orders).requireView()
        idleUntil("the order") { detail.findViewById<View>(R.id.order_detail_main_ly).isShown }
        return detail
    }

    @Test
    fun cancelThenDeleteAnUnpaidOrder() {
        signIn()
        val orderId = placeUnpaidOrder()
        val detail = openDetail()
        // The status, the shipping name and the order id must all appear among the detail's texts.
        assertTrue(texts(detail).containsAll(listOf("Unpaid", "Ann Lee", orderId)))
        // Each row reads label, then value.
        assertEquals(listOf("Order #:", orderId), texts(detail.findViewById(R.id.order_detail_info_id)))
        // Only the label of the subtotal row is checked, since its amount follows it.
        assertEquals("Subtotal:", texts(detail.findViewById(R.id.order_detail_info_subtotal))[0])

        detail.findViewById<View>(R.id.order_detail_operation_cancel).performClick()
        shownDialog().confirm()
        idleUntil("the cancelled order shown") { texts(detail).contains("Cancelled") }
        // On the server 500 is the cancelled status code, the same one the list test waits for.
        assertEquals(500, server.order(orderId)["orderState"].asJsonObject["statusCode"].asInt)

        detail.findViewById<View>(R.id.order_detail_operation_delete).performClick()
        shownDialog().confirm()
        // The list fragment on top of the activity shows that deleting leaves the detail.
        topOf<OrderListFragment>(orders)
        // The user has no orders left on the server.
        assertEquals(0, server.orders(email).size())
    }

    @Test
    fun trackReorderAndChatAboutAShippedOrder() {
        signIn()
        val orderId = placeShippedOrder()
        val detail = openDetail()
        assertTrue(texts(detail).contains("Shipped"))

        // Track: the carrier's events in the app's tracking screen, newest first.
        val packages = detail.findViewById<RecyclerView>(R.id.order_detail_recyclerview)
        // The package rows fill in after the order loads, so the first row is only read once one
        // exists.
        idleUntil("the package") { packages.childCount > 0 }
        packages.getChildAt(0).findViewById<View>(R.id.order_detail_ship_where).performClick()
        val tracking = topOf<OrderShippingFragment>(orders).requireView().findViewById<RecyclerView>(R.id.order_shipping_recycler)
        // The shipped order has two carrier events, and the first row must be the handed-over
        // event.
        idleUntil("the events") { tracking.childCount == 2 }
        assertTrue(texts(tracking.getChildAt(0)).contains("Handed to the carrier"))
        // Back returns from tracking to the detail, which must be on top again.
        orders.onBackPressed()
        topOf<OrderDetailFragment>(orders)

        // Chat about the order from the toolbar.
        val toolbar = detail.findViewById<Toolbar>(R.id.base_toolbar)
        // The toolbar menu fills in after the order loads; its first item is the chat action.
        idleUntil("the chat action") { toolbar.menu.size() > 0 }
        toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)
        val chat = shadowOf(orders).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The order id is only looked for in the string form of the chat intent's extras.
        assertTrue(chat.extras.toString().contains(orderId))

        // Buy again: the order's items go back into the cart, which opens.
        detail.findViewById<View>(R.id.order_detail_buy_again).performClick()
        shownDialog().confirm()
        topOf<IndexCartFragment>(orders)
        // The 12 dresses of the order go back into a cart that was empty before, so the count is
        // 12.
        assertEquals(12, server.cart(email)["cartCount"].asInt)
    }
}
