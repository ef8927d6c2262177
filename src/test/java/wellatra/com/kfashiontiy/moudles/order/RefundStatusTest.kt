package wellatra.com.kfashiontiy.moudles.order

import android.view.View
import android.widget.PopupWindow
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

    /** Asks for a refund of 2 of the order's dresses, with two photos, as the refund form sends it. */
    private fun requestRefund(orderId: String) {
        val pack = server.order(orderId)["orderPackages"].asJsonArray[0].asJsonObject
        val product = pack["packageProducts"].asJsonArray[0].asJsonObject
        val service = TiyRefundService().apply {
            this.orderId = orderId
            packageId = pack["packageId"].asString
            receiveStatus = TiyRefundService.Status.StatusReceived
            refundItems.add(TiyRefundProduct().apply {
                productId = product["productId"].asString
                refundItems.add(TiyRefundItem().apply {
                    orderItemId = product["productItems"].asJsonArray[0].asJsonObject["itemId"].asString
                    qty = 2; reasonCode = 102; reason = "Broken"
                    attachs = listOf(server.baseUrl() + "/img/a.png", server.baseUrl() + "/img/b.png")
                })
            })
        }
        var done = false
        WebOrderFacade.webAddOrderReturn(app, RefundServiceRequest().apply { setOrderAndService(orderId, service) }) { done = it.isSuccess }
        idleUntil("the refund request") { done }
    }

    @Test
    fun seeARefundsStatusAndItsPhotos() {
        signIn()
        val orderId = placeShippedOrder()
        requestRefund(orderId)
        val orders = openOrders()
        val rows = topOf<OrderListFragment>(orders).requireView().findViewById<RecyclerView>(R.id.order_list_recycler)
        idleUntil("the order row") { rows.childCount > 0 }
        rows.getChildAt(0).findViewById<View>(R.id.order_list_item_parent).performClick()
        val packages = topOf<OrderDetailFragment>(orders).requireView().findViewById<RecyclerView>(R.id.order_detail_recyclerview)
        idleUntil("the package") { packages.childCount > 0 && packages.getChildAt(0).findViewById<View>(R.id.order_detail_package_refund_parent).isShown }
        packages.getChildAt(0).findViewById<View>(R.id.order_detail_package_refund_action).performClick()

        val refund = topOf<OrderRefundDetailFragment>(orders).requireView()
        idleUntil("the refund") { refund.findViewById<View>(R.id.order_refund_main).isShown }
        val shown = texts(refund)
        assertTrue(shown.toString(), shown.containsAll(listOf(" $orderId", "Broken", "2")))
        val items = refund.findViewById<RecyclerView>(R.id.order_refund_items)
        val item = (0 until items.childCount).map { items.getChildAt(it) }.first { it.findViewById<View>(R.id.order_color_attach) != null }
        item.findViewById<View>(R.id.order_color_attach).performClick()
        val window = shadowOf(app).latestPopupWindow
        assertTrue(window.isShowing)
        assertEquals(2, window.contentView.findViewById<ViewPager>(R.id.order_refund_attach_pager).adapter!!.getCount())
    }
}
