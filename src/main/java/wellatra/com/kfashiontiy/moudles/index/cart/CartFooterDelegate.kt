/*
 * Draws the footer row of the cart list. It keeps the last bound view holder so that the totals
 * and the info block can be updated later without rebinding the row.
 */
package wellatra.com.kfashiontiy.moudles.index.cart

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.core.widget.recycler.adapter.base.ItemDelegate
import app.common.core.widget.recycler.adapter.base.ViewHolder
import com.ixlenor.falibrary.entry.cart.CartListRow
import com.ixlenor.fawholesale.R

class CartFooterDelegate(context: Context?): ItemDelegate<CartListRow> {
    /**
     * Holds the most recently bound holder; refresh and updateInfoVisibility do nothing until
     * convert has run at least once.
     */
    private var holder: ViewHolder? = null

    override fun convert(holder: ViewHolder?, item: CartListRow?, position: Int) {
        this.holder = holder
        refresh()
    }

    fun refresh() {
        holder?.let { it.getView<CartSubTotalView>(R.id.cart_total_view).refreshTotals() }
    }

    override fun isForViewType(item: CartListRow?, position: Int): Boolean = item?.isFooter ?: false

    /**
     * Either flag being true hides the info layout; it shows only when both are false.
     */
    fun updateInfoVisibility(previewInvalid: Boolean, notForSell: Boolean) {
        val layoutInfo = holder?.getView<ConstraintLayout>(R.id.f_index_cart_info)
        layoutInfo?.visibility = if (previewInvalid || notForSell) View.GONE else View.VISIBLE
    }

    override fun getItemViewLayoutId(): Int = R.layout.f_index_cart_list_footer
}
