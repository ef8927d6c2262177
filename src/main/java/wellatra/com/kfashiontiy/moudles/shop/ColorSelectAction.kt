/*
 * Click action for one entry in the product colour list. It records the new selection on the
 * owning fragment, updates the chosen colour when the index exists, redraws the list and scrolls
 * it so the selection sits near the start.
 */
package wellatra.com.kfashiontiy.moudles.shop

import androidx.recyclerview.widget.LinearLayoutManager
import wellatra.com.kfashiontiy.extra.getScreenWidth

internal class ColorSelectAction(val adapter: ShopDetailFragment.ProductColorInfoAdapter, val position: Int) : () -> Unit {

    override fun invoke() {

        val fragment = adapter.fragment
        // Tapping the colour that is already selected does nothing.
        if (fragment.selectedColorIndex != position) {
            fragment.selectedColorIndex = position
            val count = (fragment.product?.productColors?.size ?: 0)
            // With no product or too few colours, count is 0 or small. The index is still stored,
            // but no colour is set.
            if (count > position) {
                val color = fragment.product?.productColors?.get(position)
                fragment.setSelectedColor(color)
            }
            adapter.notifyDataSetChanged()
            fragment.refreshColorViews()
            // For example, index 5 gives position 3 with an offset of a tenth of the screen width.
            // Index 2 or lower gives position 0 with no offset.
            val targetPos = if (fragment.selectedColorIndex - 2 > 0) fragment.selectedColorIndex - 2 else 0
            (fragment.colorRecycler.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(targetPos, if (targetPos == 0) 0 else -fragment.getScreenWidth() / 10)
        }
    }
}
