/*
 * Feeds cart rows into a multi-type list adapter and reports each row's position as its item id,
 * so ids follow position rather than the row itself.
 */
package wellatra.com.kfashiontiy.moudles.index.cart

import android.content.Context
import app.common.core.widget.recycler.adapter.MultiTypeAdapter
import com.ixlenor.falibrary.entry.cart.CartListRow

class CartAdapter(context: Context?, datas: List<CartListRow>): MultiTypeAdapter<CartListRow>(context, datas) {

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
