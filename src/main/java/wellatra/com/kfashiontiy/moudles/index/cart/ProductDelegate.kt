/*
 * Binds one cart product row. It fills in the code, the translated name, the tier price, the unit
 * and the price-tier label, loads the thumbnail, and shows a status message when the product is
 * not Normal. Taps on the image, SKU and check icon, and on the row when in selection mode, all go
 * through toggleSelection. That method flips isSelected only while selectionMode is on, and it
 * always forwards the product to the click listener. Long presses on the image or the row call
 * onCheckoutClick.
 */
package wellatra.com.kfashiontiy.moudles.index.cart

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common.core.widget.recycler.adapter.base.ItemDelegate
import app.common.core.widget.recycler.adapter.base.ViewHolder
import com.ixlenor.falibrary.entry.cart.CartListRow
import com.ixlenor.falibrary.entry.cart.KCartProduct
import com.ixlenor.falibrary.utils.NumberUtils
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.formatLocalPrice
import wellatra.com.kfashiontiy.extra.formatString
import wellatra.com.kfashiontiy.extra.getStringOrEmpty
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.ProductImageUrls

class ProductDelegate(private val context: Context?, val clickListener: CartDetailClickListener) : ItemDelegate<CartListRow> {
    /**
     * Both check icons are built once per delegate and swapped by reference; they differ only in
     * tint.
     */
    private val selectedIcon = createIcon(
        context,
        Ionicons.Icon.ion_checkmark_circled, 20, resolveColor(context, R.color.y_text_primary)
    )
    private val unselectedIcon = createIcon(
        context,
        Ionicons.Icon.ion_checkmark_circled, 20, resolveColor(context, R.color.y_text_desc)
    )

    /**
     * toggleSelection reads this at click time, but the row click handler and the icon visibility
     * pick up a change only when a row is rebound.
     */
    var selectionMode = false

    private fun translateText(view: TextView, text: String) {
        TranslationCaches.smallCache.translateView(view, text)
    }

    override fun convert(holder: ViewHolder, item: CartListRow, position: Int) {
        val cartProdcut = item as KCartProduct

        val lyRoot = holder.getView<LinearLayout>(R.id.cart_detail_ly)
        val icon = holder.getView<ImageView>(R.id.cart_detail_delete_select_cb)
        val img = holder.getView<ImageView>(R.id.cart_detail_img)
        val tvErrorMsg = holder.getView<TextView>(R.id.cart_detail_error_msg)

        // The info icon is rebuilt on every bind and placed to the left of the error text.
        tvErrorMsg.setCompoundDrawables(
            createIcon(
                context,
                Ionicons.Icon.ion_information_circled, 11, resolveColor(context, R.color.y_text_primary)
            ),
            null,
            null,
            null
        )
        tvErrorMsg.compoundDrawablePadding = 10

        holder.setText(R.id.cart_detail_sku, getStringOrEmpty(context, R.string.cart_detail_sku) + cartProdcut.productCode.uppercase())

        translateText(holder.getView(R.id.cart_detail_name), cartProdcut.productName)

        holder.setText(R.id.cart_detail_price, context?.formatLocalPrice(productPrice(cartProdcut)).toString())
        // The unit text is set from the callback once the translation resolves, prefixed with " /
        // ".
        TranslationCaches.smallCache.translateText(cartProdcut.productUnitName) {
            holder.setText(R.id.cart_detail_unit, " / $it")
        }

        translateText(holder.getView(R.id.cart_detail_prices), priceLabel(context, cartProdcut))

        // The loader gets the application context, and a null productShowImg passes a null URL to
        // it.
        if (context != null) {
            ImageLoader.with(context.applicationContext).load(
                cartProdcut.productShowImg?.let { ProductImageUrls.getThumbnailUrl(it) }
            )
                .placeholder(R.mipmap.base_default_100).centerCrop().into(img)
        }

        img.setOnLongClickListener {
            clickListener.onCheckoutClick()
            true
        }

        // Outside selection mode the row gets an empty click handler. This replaces any toggle
        // handler left over from an earlier bind of this recycled view.
        if (selectionMode) {
            lyRoot.setOnClickAvoidRepeat { toggleSelection(icon, cartProdcut) }
        } else {
            lyRoot.setOnClickAvoidRepeat { }
        }

        // The SKU, image and icon call toggleSelection in either mode; outside selection mode that
        // call only reports the click.
        holder.setOnClickListener(R.id.cart_detail_sku) { toggleSelection(icon, cartProdcut) }

        img.setOnClickAvoidRepeat {
            toggleSelection(icon, cartProdcut)
        }

        icon.setOnClickAvoidRepeat {
            toggleSelection(icon, cartProdcut)
        }

        holder.itemView.isLongClickable = true
        // This is the same view as lyRoot; a long press on it calls onCheckoutClick, just like a
        // long press on the image.
        holder.getView<View>(R.id.cart_detail_ly).setOnLongClickListener {
            clickListener.onCheckoutClick()
            true
        }

        icon.visibility = if (selectionMode) View.VISIBLE else View.GONE
        icon.setImageDrawable(if (item.isSelected) selectedIcon else unselectedIcon)

        // The divider is hidden on the first adapter position and shown on all others; both
        // branches are set because views are recycled.
        if (position == 0) {
            holder.setVisible(R.id.cart_detail_deviding, false)
        } else {
            holder.setVisible(R.id.cart_detail_deviding, true)
        }

        // The price block is reset to visible first, so a recycled row that hid it for an invalid
        // product shows it again.
        holder.setVisible(R.id.cart_price_ly, true)

        if (cartProdcut.status != KCartProduct.ProductStatus.Normal) {

            tvErrorMsg.visibility = View.VISIBLE

            when (cartProdcut.status) {
                KCartProduct.ProductStatus.ProductInvalid -> {
                    translateText(tvErrorMsg, getStringOrEmpty(context, R.string.cart_detail_color_state_invalid))
                }
                // The message uses the first tier's minQuantity.
                KCartProduct.ProductStatus.MinOrder -> {
                    translateText(
                        tvErrorMsg, formatString(
                            context, R.string.cart_detail_state_min_order,
                            cartProdcut.productPrices[0].minQuantity
                        )
                    )
                }
                KCartProduct.ProductStatus.StockOutOf -> {
                    translateText(tvErrorMsg, getStringOrEmpty(context, R.string.cart_detail_state_stock_out))
                }
                KCartProduct.ProductStatus.ColorInvalid -> {
                    translateText(tvErrorMsg, getStringOrEmpty(context, R.string.cart_detail_state_color_invalid))
                }
                // Both tiers are looked up with the current total quantity. The message shows the
                // old price, the new price and their absolute difference rounded to two decimals,
                // e.g. 12.50 and 11.00 give 1.5 before formatting.
                KCartProduct.ProductStatus.PriceChange -> {
                    val beforePrice = findPriceTier(cartProdcut.productOldPrices, totalQuantity(cartProdcut))
                    val nowPrice = findPriceTier(cartProdcut.productPrices, totalQuantity(cartProdcut))
                    val str = formatString(
                        context,
                        R.string.cart_detail_state_price_change,
                        context?.formatLocalPrice(beforePrice.price) ?: 0,
                        context?.formatLocalPrice(nowPrice.price) ?: 0,
                        context?.formatLocalPrice(
                            NumberUtils.round(Math.abs(beforePrice.price - nowPrice.price), 2)
                        ) ?: 0
                    )
                    translateText(tvErrorMsg, str)
                    holder.setText(R.id.cart_detail_price, context?.formatLocalPrice(productPrice(cartProdcut)).toString())
                }
                else -> {
                }
            }
            // Only an invalid product hides the price block; every other non-Normal status keeps
            // it visible.
            holder.setVisible(
                R.id.cart_price_ly,
                if (KCartProduct.ProductStatus.ProductInvalid == cartProdcut.status) false else true
            )
        } else {
            tvErrorMsg.visibility = View.GONE
        }

    }

    /**
     * Outside selection mode the selection state and the icon stay unchanged and only the listener
     * is told.
     */
    fun toggleSelection(cartDeleteCheckBox: ImageView, cartProdcut: KCartProduct) {
        if (selectionMode) {
            cartProdcut.isSelected = !cartProdcut.isSelected
            cartDeleteCheckBox.setImageDrawable(if (cartProdcut.isSelected) selectedIcon else unselectedIcon)
        }

        clickListener.onProductClick(cartProdcut)
    }


    override fun isForViewType(item: CartListRow, position: Int): Boolean = item.isProduct

    override fun getItemViewLayoutId(): Int = R.layout.f_index_cart_content_item


    enum class ProductStatusChange {
        StockChange,
        ProductInvalid,
        PriceChange,
        ProductColorInvalid,
        Normal
    }
}
