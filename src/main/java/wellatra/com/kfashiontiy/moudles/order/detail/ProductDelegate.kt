/*
 * Binds a product header row for either a regular order product or a refund product, picking the
 * branch by runtime type. Both branches fill the SKU, name, price, unit and thumbnail views of the
 * same layout. Only the regular product is translated and clickable, and its clicks report the
 * product id to the caller through itemClick. Items of any other type get no binding.
 */
package wellatra.com.kfashiontiy.moudles.order.detail

import wellatra.com.kfashiontiy.moudles.base.applyDefaultOptions
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.ixlenor.falibrary.entry.order.KOrderItem
import com.ixlenor.falibrary.entry.order.KOrderProduct
import com.ixlenor.falibrary.entry.order.TiyRefundProduct
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.getStringOrEmpty
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.ProductImageUrls
import app.common.core.widget.recycler.adapter.base.ItemDelegate
import app.common.core.widget.recycler.adapter.base.ViewHolder

class ProductDelegate(private val context: Context?, val itemClick: ((String) -> Unit)) : ItemDelegate<KOrderItem> {

    override fun convert(holder: ViewHolder, prodcut: KOrderItem, position: Int) {

        val imgView = holder.getView(R.id.order_detail_img) as ImageView

        // The smart cast from the is-check lets the click lambdas below read productId without a
        // further cast.
        if (prodcut is KOrderProduct) {
            // The SKU text is the string resource prefix followed by the upper-cased code, so code
            // "ab12" shows as the prefix plus "AB12".
            val prefix = context.getStringOrEmpty(R.string.cart_detail_sku)
            val productCode = prodcut.productCode.uppercase()
            holder.setText(R.id.order_detail_sku, "$prefix$productCode")
            TranslationCaches.smallCache.translateText(prodcut.productName) {

                holder.setText(R.id.order_detail_name, it)
            }
            // The Kotlin template prints a literal "US$" before the value, so 12.5 shows as
            // "US$12.5".
            holder.setText(R.id.order_detail_price, "US$${prodcut.currentPrice}")
            TranslationCaches.smallCache.translateText(prodcut.priceUnitName) {
                holder.setText(R.id.order_detail_unit, " / $it")
            }
            // The image is requested only when a context exists; a null productShowImg passes null
            // to load, with the placeholder drawable set.
            context?.let {
                ImageLoader.with(it.applicationContext)
                        .load(prodcut.productShowImg?.let { ProductImageUrls.getThumbnailUrl(it) })
                        .placeholder(R.mipmap.base_default_100).applyDefaultOptions()
                        .into(imgView)
            }

            // The image and the SKU text both fire itemClick with the same productId.
            imgView.setOnClickListener { _ ->
                itemClick((prodcut).productId)
            }

            holder.setOnClickListener(R.id.order_detail_sku, View.OnClickListener { _ ->
                itemClick((prodcut).productId)
            })

        } else if (prodcut is TiyRefundProduct) {
            // Refund products repeat the SKU format, but name and unit are shown untranslated, and
            // the unit uses a "  /" separator instead of " / ".
            val prefix = context.getStringOrEmpty(R.string.cart_detail_sku)
            val productCode = prodcut.productCode.uppercase()
            holder.setText(R.id.order_detail_sku, "$prefix$productCode")
            holder.setText(R.id.order_detail_name, prodcut.productName)
            holder.setText(R.id.order_detail_price, "US$${prodcut.productPrice}")
            holder.setText(R.id.order_detail_unit, "  /${prodcut.productUnitName}")
            context?.let {
                ImageLoader.with(it.applicationContext)
                        .load(prodcut.productShowImg?.let { ProductImageUrls.getThumbnailUrl(it) })
                        .placeholder(R.mipmap.base_default_100).applyDefaultOptions()
                        .into(imgView)
            }
        }

    }

    /**
     * Claims every row whose isProduct flag is true, for either product type.
     */
    override fun isForViewType(item: KOrderItem, position: Int): Boolean {
        return item.isProduct
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.f_order_detail_product_item
    }


}
