/*
 * Renders one activity entry in a multi-type list as a translated title above a horizontal strip
 * of its products. convert turns the BaseEntry into a KActivity, sets the title through the large
 * translation cache, and gives the strip a ProductsAdapter over a copy of the products. A tap on
 * the row and a tap on any product in the strip both pass the whole KActivity to the same click
 * callback.
 */
package wellatra.com.kfashiontiy.moudles.category.adpters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlenor.falibrary.entry.KActivity
import com.ixlenor.falibrary.entry.base.BaseEntry
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.formatLocalPrice
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.ProductImageUrls

class ActivityProductsItemProvider() : BaseItemProvider<BaseEntry>() {

    /**
     * Does nothing by default. Only the secondary constructor replaces it.
     */
    private var click: (KActivity) -> Unit = {}

    constructor(click: (KActivity) -> Unit): this() {
        this.click = click
    }

    override fun convert(helper: BaseViewHolder, data: BaseEntry) {
        val activity = data.toActivity()
        val tv_activity_name: TextView = helper.getView(R.id.activity_item_activity_name)
        val rv_products: RecyclerView = helper.getView(R.id.activity_item_products)
        // The layout manager is set on every bind, even when the entry does not convert to an
        // activity.
        rv_products.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        if (activity != null) {
            TranslationCaches.largeCache.translateView(tv_activity_name, activity.activityTitle)
            val productsList = arrayListOf<Product>()
            // A null product list becomes an empty strip.
            productsList.addAll(activity.products ?: arrayListOf())
            rv_products.adapter = ProductsAdapter(R.layout.f_index_shop_product_item, productsList, activity)
        }

    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseEntry, position: Int) {
        val activity = data.toActivity()
        if (activity != null) {
            click(activity)
        }
    }

    /**
     * 1010 separates this provider's rows from the other providers in the same adapter, such as
     * the single-image provider at 1011.
     */
    override val itemViewType: Int
        get() {
            return 1010
        }

    override val layoutId: Int
        get() {
            return R.layout.f_categories_item_activity_products
        }

    inner class ProductsAdapter(layoutId: Int, datas: MutableList<Product>, val activityInfo: KActivity) : CommonAdapter<Product>(context, layoutId, datas) {
        override fun convert(helper: ViewHolder?, item: Product, position: Int) {
            // The image comes from productShowImg, or else from the first colour's colorMainImg.
            // If neither exists, productUrl stays null and is passed to load unchanged.
            var showImage = item.productShowImg
            if(showImage == null && item.productColors != null && item.productColors.isNotEmpty())
                showImage = item.productColors[0].colorMainImg
            var productUrl: String? = null
            if(showImage != null)
                productUrl = ProductImageUrls.getLargeImageUrl(showImage)

            val context = this@ActivityProductsItemProvider.context
            helper?.let {
                // Loads with the application context, skips the memory cache and shows
                // base_default_100 as the placeholder.
                ImageLoader.with(context.applicationContext).load(productUrl).placeholder(R.mipmap.base_default_100)
                        .skipMemoryCache(true)
                        .into(it.getView(R.id.activity_item_product_img))
            }

            // minPrice is used only when it is positive. With minPrice 0 and currentPrice 12 the
            // item shows 12; with minPrice 9 it shows 9.
            val productPrice = if(item.minPrice > 0) item.minPrice else item.currentPrice
            helper?.setText(R.id.activity_item_product_price, context.formatLocalPrice(productPrice))
            // Tapping a product reports its enclosing activity, not the product itself.
            helper?.itemView?.setOnClickListener {
                click(activityInfo)
            }
        }
    }
}
