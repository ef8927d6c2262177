/*
 * Multi-type adapter for order detail rows whose item ids are the row positions.
 */
package wellatra.com.kfashiontiy.moudles.order.detail

import android.content.Context
import com.ixlenor.falibrary.entry.order.KOrderItem
import app.common.core.widget.recycler.adapter.MultiTypeAdapter

class OrderItemAdapter(context: Context?, datas: MutableList<KOrderItem>)
    : MultiTypeAdapter<KOrderItem>(context, datas) {
    override fun getItemId(position: Int): Long {
        // Ids follow position, not content, so the row at index 3 always reports id 3.
        return position.toLong()
    }

}
