/*
 * Drives a refund from request to verdict for a shipped two-product order. The refund request goes
 * straight through the web facade, and the test then follows the orders list into the order detail
 * and its refund screen. It checks the waiting state and the photo popup first. After the fake
 * server decides the refund, it leaves the screen and opens it again to read each item's verdict
 * and colour. `requestRefund` must run before the screen is opened, and `openRefund`, `itemRows`
 * and `verdict` only read what is shown.
 */
package wellatra.com.kfashiontiy.moudles.order

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixlenor.falibrary.entry.order.TiyRefundItem
import com.ixlenor.falibrary.entry.order.TiyRefundProduct
import com.ixlenor.falibrary.entry.order.TiyRefundService
import com.ixlenor.falibrary.web.api.WebOrderFacade
import com.ixlenor.falibrary.web.order2.RefundServiceRequest
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RefundStatusTest : OrderJobTest() {

    /** Asks for a refund of 2 of the order's dresses (with two photos) and 1 of its linen dresses, as the refund form sends it. */
    private fun requestRefund(orderId: String) {
        // All refund lines come from the order's first package. Product indexes 0 and 1 below are
        // positions in that package's packageProducts array.
        val pack = server.order(orderId)["orderPackages"].asJsonArray[0].asJsonObject
        // Builds one refund product holding a single refund item, tied to the first productItems
        // entry of that line. Both items share reason code 102 and differ only in quantity, reason
        // text and photos.
        fun item(product: Int, qty: Int, reason: String, photos: List<String>): TiyRefundProduct {
            val line = pack["packageProducts"].asJsonArray[product].asJsonObject
            return TiyRefundProduct().apply {
                productId = line["productId"].asString
                refundItems.add(TiyRefundItem().apply {
                    orderItemId = line["productItems"].asJsonArray[0].asJsonObject["itemId"].asString
                    this.qty = qty; reasonCode = 102; this.reason = reason; attachs = photos
                })
            }
        }
        val service = TiyRefundService().apply {
            this.orderId = orderId
            packageId = pack["packageId"].asString
            receiveStatus = TiyRefundService.Status.StatusReceived
            // Two photo URLs under the fake server's base URL. The attachment pager at the end of
            // the test counts exactly these two pages.
            refundItems.add(item(0, 2, "Broken", listOf(server.baseUrl() + "/img/a.png", server.baseUrl() + "/img/b.png")))
            refundItems.add(item(1, 1, "Wrong size", emptyList()))
        }
        // Set from the callback's isSuccess. A failed reply leaves it false, so the wait below
        // never sees the request as done.
        var done = false
        WebOrderFacade.webAddOrderReturn(app, RefundServiceRequest().apply { setOrderAndService(orderId, service) }) { done = it.isSuccess }
        idleUntil("the refund request") { done }
    }

    /** The order's refund screen, opened from its package in the order detail. */
    private fun openRefund(orders: OrdersActivity): View {
        val packages = topOf<OrderDetailFragment>(orders).requireView().findViewById<RecyclerView>(R.id.order_detail_recyclerview)
        // The click below needs the first package row laid out with its refund section shown. The
        // RecyclerView has no children until its first layout pass.
        idleUntil("the package") { packages.childCount > 0 && packages.getChildAt(0).findViewById<View>(R.id.order_detail_package_refund_parent).isShown }
        packages.getChildAt(0).findViewById<View>(R.id.order_detail_package_refund_action).performClick()
        val refund = topOf<OrderRefundDetailFragment>(orders).requireView()
        idleUntil("the refund") { refund.findViewById<View>(R.id.order_refund_main).isShown }
        return refund
    }

    /** The refund's item rows (colour rows, not product rows), in order. */
    private fun itemRows(refund: View): List<View> {
        val items = refund.findViewById<RecyclerView>(R.id.order_refund_items)
        // Only laid-out children are read. Product rows lack order_color_attach and are dropped,
        // so index 0 is the first item row, the dresses.
        return (0 until items.childCount).map { items.getChildAt(it) }.filter { it.findViewById<View>(R.id.order_color_attach) != null }
    }

    @Test
    fun seeARefundsStatusItsPhotosAndTheShopsDecision() {
        signIn()
        val orderId = placeShippedOrder(twoProducts = true)
        requestRefund(orderId)
        val orders = openOrders()
        firstOrderRow(orders).findViewById<View>(R.id.order_list_item_parent).performClick()

        var refund = openRefund(orders)
        val shown = texts(refund)
        // The order id is matched with a leading space, as the screen renders it. The assertion
        // message carries the whole text list to help diagnose a failure.
        assertTrue(shown.toString(), shown.containsAll(listOf(" $orderId", "Broken", "2", "Waiting for review")))
        // Opening the first item's attachments shows a popup window. Its pager must hold the two
        // photos sent in requestRefund.
        itemRows(refund)[0].findViewById<View>(R.id.order_color_attach).performClick()
        val window = shadowOf(app).latestPopupWindow
        assertTrue(window.isShowing)
        assertEquals(2, window.contentView.findViewById<ViewPager>(R.id.order_refund_attach_pager).adapter!!.getCount())
        window.dismiss()

        // The shop accepts the dresses and rejects the linen dress; the screen shows each verdict in its colour and the reply.
        server.decideRefund(server.refunds(orderId)[0].asJsonObject["id"].asString, "The linen dress was worn.", true, false)
        orders.onBackPressed()
        passTime(600) // the refund row takes one tap per half second
        refund = openRefund(orders)
        assertTrue(texts(refund).containsAll(listOf("Processed", "The linen dress was worn.")))
        // Destructuring needs at least two item rows. With fewer, it throws instead of failing an
        // assertion.
        val (dresses, linen) = itemRows(refund)
        assertEquals(listOf("Accepted", "US$ 22.0 will be refunded"), verdict(dresses))
        assertEquals(listOf("Rejected", "Not refunded"), verdict(linen))
        assertEquals(app.getColor(R.color.base_success), dresses.findViewById<TextView>(R.id.order_refund_is_accepted).currentTextColor)
        assertEquals(app.getColor(R.color.y_text_primary), linen.findViewById<TextView>(R.id.order_refund_is_accepted).currentTextColor)
    }

    /**
     * Returns the row's verdict text followed by its refund message, the order the assertions
     * above compare against.
     */
    private fun verdict(row: View) =
        listOf(R.id.order_refund_is_accepted, R.id.order_refund_un_accepted_msg).map { row.findViewById<TextView>(it).text.toString() }
}
