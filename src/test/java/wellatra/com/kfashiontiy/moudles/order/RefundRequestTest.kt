/*
 * Requests a refund for one line of a shipped two-product order, attaching photos, and checks the
 * request the server stores. After the order's refund button, the test walks the refund pickers:
 * product, colour and size line, then quantity and reason. dialogView finds each picker by its
 * class-name tag, and rowOf waits for a row before returning it. attachPhoto answers the album
 * picker with a small generated image and waits for its upload. Five photos are attached, and the
 * test checks that a sixth is refused. It then removes one, saves and sends. The server's record
 * must hold quantity 2, the reason, and four photos that were all uploaded.
 */
package wellatra.com.kfashiontiy.moudles.order

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.moudles.order.refund.SelectProductColorFragment
import wellatra.com.kfashiontiy.moudles.order.refund.SelectProductFragment
import wellatra.com.kfashiontiy.moudles.order.refund.SelectProductQtyReasonFragment
import java.io.File

class RefundRequestTest : OrderJobTest() {

    /**
     * Set once the order list is open; the dialog lookups and the picker results go through this
     * activity.
     */
    private lateinit var orders: OrdersActivity

    private fun dialogView(tag: Class<*>): View {
        // The picker fragments are tagged with their class's full name; the wait holds until the
        // picker's view is shown.
        idleUntil(tag.simpleName) { orders.supportFragmentManager.findFragmentByTag(tag.name)?.view?.isShown == true }
        return orders.supportFragmentManager.findFragmentByTag(tag.name)!!.requireView()
    }

    private fun rowOf(list: RecyclerView, index: Int): View {
        // Waits until the list has laid out more children than the wanted index, so getChildAt
        // does not return null.
        idleUntil("row $index") { list.childCount > index }
        return list.getChildAt(index)
    }

    /** The header of the photo strip: the album, then the host's picker answering with a photo, which the app uploads. */
    private fun attachPhoto(strip: RecyclerView, n: Int) {
        // Row 0 of the strip is its add header, which opens the choice between the camera and the
        // album.
        rowOf(strip, 0).performClick()
        pickFromList(app.getString(R.string.y_photo_choose_album))
        var pick: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // The assignment inside the wait keeps the first intent started for a result once it
        // appears.
        idleUntil("the photo picker") { pick = shadowOf(orders).nextStartedActivityForResult; pick != null }
        val photo = File(app.cacheDir, "broken-$n.png")
        // A red 32x32 PNG written to the cache stands as the picked photo.
        photo.outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers the photo's file URI back to the activity as a successful result of the picker
        // intent.
        shadowOf(orders).receiveResult(pick!!.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The strip holds the header plus one row per photo, so after photo n it has n + 1 items.
        idleUntil("photo $n uploaded") { strip.adapter!!.itemCount == n + 1 }
    }

    @Test
    fun requestARefundWithPhotosWhereASixthIsRefused() {
        // Granting these permissions up front keeps a permission prompt out of the photo picking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        signIn()
        // The two-product order is needed, since the refund form picks the first of its products.
        val orderId = placeShippedOrder(twoProducts = true)
        orders = openOrders()
        firstOrderRow(orders).findViewById<View>(R.id.order_list_item_parent).performClick()
        val packages = topOf<OrderDetailFragment>(orders).requireView().findViewById<RecyclerView>(R.id.order_detail_recyclerview)
        // The refund button is only tapped once it is shown on the first package row.
        idleUntil("the refund button") { packages.childCount > 0 && packages.getChildAt(0).findViewById<View>(R.id.order_detail_request_refund).isShown }
        packages.getChildAt(0).findViewById<View>(R.id.order_detail_request_refund).performClick()

        // The refund form: add a product, the first of the two; its red S line; 2 of them, broken.
        val form = topOf<OrderRefundFragment>(orders).requireView()
        form.findViewById<View>(R.id.order_refund_add_product).performClick()
        rowOf(dialogView(SelectProductFragment::class.java).findViewById(R.id.order_refund_product_choose), 0)
            .findViewById<View>(R.id.order_detail_product_item_img).performClick()
        val colors = dialogView(SelectProductColorFragment::class.java)
        rowOf(colors.findViewById(R.id.order_refund_color_recycler), 0).findViewById<View>(R.id.qty_item_ly).performClick()
        val qtyReason = dialogView(SelectProductQtyReasonFragment::class.java)
        // Two taps on add make the quantity 2, the value checked on the server at the end.
        repeat(2) { qtyReason.findViewById<View>(R.id.base_qty_add).performClick() }
        qtyReason.findViewById<View>(R.id.order_refund_issue).performClick()
        pickFromList("Broken")

        // Five photos, then the sixth is refused.
        val strip = qtyReason.findViewById<RecyclerView>(R.id.order_refund_product_choose)
        // Photos 1 to 5 take the strip from 2 to 6 items.
        for (n in 1..5) attachPhoto(strip, n)
        rowOf(strip, 0).performClick()
        // The sixth tap shows the maximum-attachments hint instead of opening a picker.
        assertEquals(app.getString(R.string.refund_hint_attach_max), shownDialog().message)
        // Drains every intent started for a result, and none may be a pick action.
        assertTrue(generateSequence { shadowOf(orders).nextStartedActivityForResult }.none { it.intent.action == Intent.ACTION_PICK })
        shownDialog().dismiss()
        // The first photo taken off again (its row follows the strip's "add" header).
        strip.scrollToPosition(1)
        idleUntil("the first photo") { strip.findViewHolderForAdapterPosition(1) != null }
        strip.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.order_refund_attach_item_delete).performClick()
        // The header plus four photos make 5 items.
        idleUntil("four photos") { strip.adapter!!.itemCount == 5 }

        qtyReason.findViewById<View>(R.id.order_refund_save).performClick()
        // Saving the line shows the reason on the colour picker.
        idleUntil("the chosen line") { texts(colors).any { it.contains("Broken") } }
        colors.findViewById<View>(R.id.order_refund_save).performClick()
        // The send button is shown once the line is on the form.
        idleUntil("the line on the form") { form.findViewById<View>(R.id.order_refund_send).isShown }
        form.findViewById<View>(R.id.order_refund_send).performClick()
        topOf<OrderDetailFragment>(orders)

        val refund = server.refunds(orderId)[0].asJsonObject
        // The line sits in the refund items nested inside the first package's refund items.
        val line = refund["refundItems"].asJsonArray[0].asJsonObject["refundItems"].asJsonArray[0].asJsonObject
        assertEquals(2, line["qty"].asInt)
        assertEquals("Broken", line["reason"].asString)
        val photos = line["attachs"].asJsonArray.map { it.asString }
        // Four photos remain after the first was taken off.
        assertEquals(4, photos.size)
        // Every attached photo must exist as an uploaded object on the server.
        assertTrue(photos.all { server.uploadedObject(it) != null })
    }
}
