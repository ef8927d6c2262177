/*
 * Checks paging and deletion on the order list screen with orders placed directly on the test
 * server. The test places eleven orders, cancels the newest through the app's own request and
 * opens the list. It scrolls to the end for the second page and deletes the cancelled order from
 * the first row. Item counts of the list's adapter wrapper and the server's order count are
 * checked after each step.
 */
package wellatra.com.kfashiontiy.moudles.order

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.falibrary.web.api.WebOrderFacade
import com.ixlenor.falibrary.web.order2.OrderStatusRequest
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OrderListTest : OrderJobTest() {

    @Test
    fun listMyOrdersPageByPageAndDeleteACancelledOne() {
        signIn()
        // Eleven orders, the n-th of n dresses (US$12.5 each); the newest is cancelled.
        val ids = (1..11).map { server.placeOrder(email, "p1", 1) }
        // The callback is ignored; the wait below checks the server's status code instead.
        WebOrderFacade.cancelOrder(app, OrderStatusRequest().setOrderId(ids.last())) {}
        idleUntil("the cancelled order") { server.order(ids.last())["orderState"].asJsonObject["statusCode"].asInt == 500 }

        val orders = openOrders()
        val list = topOf<OrderListFragment>(orders)
        val rows = list.requireView().findViewById<RecyclerView>(R.id.order_list_recycler)
        // The wrapper counts one item more than the orders shown: 10 orders on the first page plus
        // one make 11, all 11 orders make 12, and 10 left after the delete make 11.
        idleUntil("the first page") { list.listAdapterWrapper.itemCount == 11 && rows.childCount > 0 }
        // The newest order comes first, so row 0 is the cancelled one and offers delete.
        assertTrue(texts(rows.getChildAt(0)).containsAll(listOf("Cancelled", "DELETE")))

        // Scrolling to the end loads the second page: the oldest order, one dress.
        rows.scrollToPosition(list.listAdapterWrapper.itemCount - 1)
        idleUntil("the second page") { list.listAdapterWrapper.itemCount == 12 }
        rows.scrollToPosition(10)
        // Position 10 is the eleventh and oldest order, loaded with the second page.
        idleUntil("the oldest order's row") { rows.findViewHolderForAdapterPosition(10) != null }
        assertTrue(texts(rows.findViewHolderForAdapterPosition(10)!!.itemView).any { it.contains("US$12.5") })

        // Delete the cancelled order.
        rows.scrollToPosition(0)
        idleUntil("the first row") { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.order_list_item_delete).performClick()
        shownDialog().confirm()
        // The server drops from 11 orders to 10.
        idleUntil("the deleted order") { server.orders(email).size() == 10 }
        // After the delete the list reloads to 11 items, and no cancelled row is left.
        idleUntil("the list again") { list.listAdapterWrapper.itemCount == 11 && !texts(rows).contains("Cancelled") }
    }
}
