/*
 * Writes a price text into the detail piece view, prefixed with "≥ ". A null text becomes "≥ null"
 * through string concatenation.
 */
package wellatra.com.kfashiontiy.moudles.shop

import app.common.core.widget.recycler.adapter.base.ViewHolder
import com.ixlenor.fawholesale.R

internal class PriceTextBinder(val holder: ViewHolder) : ((String?) -> Unit) {

    override fun invoke(text: String?) {

        holder?.setText(R.id.product_detail_piece, "≥ " + text)
    }
}
