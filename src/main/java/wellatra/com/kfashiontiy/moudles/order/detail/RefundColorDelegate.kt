/*
 * Binds an editable refund line for one color variant. It shows the translated color/size and
 * reason, the quantity, an attachment icon and a remove icon. The attachment icon opens a popup
 * listing the item's attachments. The remove icon only reports the item to refundColorDelete, so
 * the caller owns removing it from the list.
 */
package wellatra.com.kfashiontiy.moudles.order.detail

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.ixlenor.falibrary.entry.order.KOrderItem
import com.ixlenor.falibrary.entry.order.TiyRefundItem
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.moudles.order.OrderRefundAttachWindow
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import app.common.core.widget.recycler.adapter.base.ItemDelegate
import app.common.core.widget.recycler.adapter.base.ViewHolder

class RefundColorDelegate(val context: Context?, val refundColorDelete: ((KOrderItem) -> Unit)) : ItemDelegate<KOrderItem> {


    override fun convert(holder: ViewHolder, item: KOrderItem, position: Int) {
        // Rows here must be TiyRefundItem; color and size come from its nested orderItem.
        item as TiyRefundItem
        TranslationCaches.smallCache.translateText("${item.orderItem?.colorName} / ${item.orderItem?.colorSize}") {
            holder.setText(R.id.cart_detail_color, it)
        }

        holder.setText(R.id.cart_detail_qty, "${item.qty}")
        TranslationCaches.smallCache.translateText(item.reason) {
            holder.setText(R.id.order_color_refund_reason, it)
        }
        val attachImage = holder.getView<ImageView>(R.id.order_color_attach)
        val delete = holder.getView<ImageView>(R.id.order_color_delete)
        attachImage.setImageDrawable(createIcon(context,Ionicons.Icon.ion_android_image,15, context.resolveColor(R.color.y_text_desc)))
        delete.setImageDrawable(createIcon(context,Ionicons.Icon.ion_android_remove_circle,15,context.resolveColor(R.color.y_text_primary)))
        // GONE removes the icon's space entirely when there are no attachments.
        attachImage.visibility = if (item.attachs.size > 0) View.VISIBLE else View.GONE
        // Each tap builds a new popup, fills it with the attachments, then centers it using the
        // icon as anchor.
        attachImage.setOnClickListener {
            val orderRefundAttachWindow = OrderRefundAttachWindow(context)
            orderRefundAttachWindow.show(item.attachs)
            orderRefundAttachWindow.showAtLocation(attachImage, Gravity.CENTER, 0, 0)
        }

        // The whole item is passed, not its position, so the caller decides how to find and drop
        // it.
        delete.setOnClickListener {
            refundColorDelete(item)
        }

    }

    override fun isForViewType(item: KOrderItem, position: Int): Boolean {
        return !item.isProduct
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.f_order_refund_color_item
    }

}
