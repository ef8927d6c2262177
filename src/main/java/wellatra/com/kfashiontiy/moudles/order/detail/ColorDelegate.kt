/*
 * Binds one non-product order row as a color line. Color name and size are joined as "name / size"
 * and passed through the small translation cache, and the quantity is written as plain text.
 */
package wellatra.com.kfashiontiy.moudles.order.detail

import android.content.Context
import com.ixlenor.falibrary.entry.order.KOrderItem
import com.ixlenor.falibrary.entry.order.KOrderProductItem
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import app.common.core.widget.recycler.adapter.base.ItemDelegate
import app.common.core.widget.recycler.adapter.base.ViewHolder

class ColorDelegate(context: Context?)
    : ItemDelegate<KOrderItem> {
    override fun convert(holder: ViewHolder, item: KOrderItem, position: Int) {
        // Any item that reaches this delegate must be a KOrderProductItem, or the cast throws
        // ClassCastException.
        item as KOrderProductItem
        TranslationCaches.smallCache.translateText("${item.colorName} / ${item.colorSize}") {
            holder.setText(R.id.cart_detail_color, it)
        }

        holder.setText(R.id.cart_detail_qty, "${item.colorQty}")
    }

    override fun isForViewType(item: KOrderItem, position: Int): Boolean {
        return !item.isProduct
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.f_order_detail_color_item
    }

}
