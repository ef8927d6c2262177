/*
 * Binds a read-only refund detail line for one color variant. Before display it may fill in a
 * missing reason from the cached refund reason list. It then shows the translated color/size and
 * reason, quantity and an attachment popup trigger. Status drives the shared text color and
 * whether the accept/reject label and its layout are visible. The status message is written on
 * every bind.
 */
package wellatra.com.kfashiontiy.moudles.order.detail

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixlenor.falibrary.entry.order.KOrderItem
import com.ixlenor.falibrary.entry.order.OrderRefundReason
import com.ixlenor.falibrary.entry.order.TiyRefundItem
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.getStringOrEmpty
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.moudles.order.OrderRefundAttachWindow
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import app.session.ServiceLocator
import app.common.core.widget.recycler.adapter.base.ItemDelegate
import app.common.core.widget.recycler.adapter.base.ViewHolder

class RefundDetailColorDelegate(val context: Context?) : ItemDelegate<KOrderItem> {



    override fun convert(holder: ViewHolder, item: KOrderItem, position: Int) {
        item as TiyRefundItem

        // For any code other than ReasonOthers with an empty reason, the first cached reason with
        // a matching code supplies the text, or "" if none matches. The result is written back
        // into the item, so a later bind skips the lookup once a text was found; an empty
        // ReasonOthers reason stays empty.
        if(item.reasonCode != OrderRefundReason.OrderRefundReasonCode.ReasonOthers.value && item.reason.isEmpty()){
            val reasons =  ServiceLocator.configCache.refundReasons.filter { it.reasonCode.value == item.reasonCode }
            item.reason = if (reasons.isNotEmpty()) reasons[0].reasonDesc else ""
        }
        val isAccepted = holder.getView<TextView>(R.id.order_refund_is_accepted)
        val unAcceptedMsg = holder.getView<TextView>(R.id.order_refund_un_accepted_msg)

        TranslationCaches.smallCache.translateText("${item.orderItem?.colorName} / ${item.orderItem?.colorSize}") {
            holder.setText(R.id.cart_detail_color, it)
        }

        holder.setText(R.id.cart_detail_qty, "${item.qty}")
        TranslationCaches.smallCache.translateText(item.reason) {
            holder.setText(R.id.order_color_refund_reason, it)
        }
        val attach = holder.getView<ImageView>(R.id.order_color_attach)
        val tag  = holder.getView<ImageView>(R.id.order_color_tag)
        attach.setImageDrawable(createIcon(context,Ionicons.Icon.ion_android_image,15, context.resolveColor(R.color.y_text_desc)))
        tag.setImageDrawable(createIcon(context,Ionicons.Icon.ion_record,5,context.resolveColor(R.color.y_text_desc)))
        // INVISIBLE keeps the icon's space, so the row layout doesn't shift when there are no
        // attachments.
        attach.visibility = if (item.attachs.size > 0) View.VISIBLE else  View.INVISIBLE
        attach.setOnClickListener {
            val orderRefundAttachWindow = OrderRefundAttachWindow(context)
            orderRefundAttachWindow.show(item.attachs)
            // The popup is anchored on the status label, not on the tapped icon.
            orderRefundAttachWindow.showAtLocation(isAccepted, Gravity.CENTER, 0, 0)
        }
        // Hides the reason view when no reason text exists, even after the lookup above.
        holder.setVisible(R.id.order_color_refund_reason, item.reason.isNotEmpty())

        // Rejected items use the primary text color; every other status, Unknown included, uses
        // the success color.
        val colorId =  if(item.status == TiyRefundItem.Status.statusRejected) R.color.y_text_primary else R.color.base_success
        isAccepted.setTextColor(context.resolveColor(colorId))
        unAcceptedMsg.setTextColor(context.resolveColor(colorId))
        // Any known status shows "rejected" or "accepted" and reveals the refund layout, while
        // Unknown hides both.
        if (item.status != TiyRefundItem.Status.StatusUnKnown) {
            isAccepted.text = if(item.status == TiyRefundItem.Status.statusRejected) context.getStringOrEmpty(R.string.y_rejected) else context.getStringOrEmpty(R.string.y_accepted)
            isAccepted.visibility = View.VISIBLE
            holder.setVisible(R.id.order_refund_ly,   true)
        }else {
            holder.setVisible(R.id.order_refund_ly,   false)
            isAccepted.visibility = View.GONE
        }
        // The message is set even when the status layout is hidden.
        unAcceptedMsg.text = item.statusMsg
    }

    override fun isForViewType(item: KOrderItem, position: Int): Boolean {
        return !item.isProduct
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.f_order_refund_detail_color_item
    }

}
