/*
 * Binds one product cell in a multi-type list: it turns the entry into a product, builds a
 * per-bind list of colors and shows one image page per color in a ViewPager, with a "n/ total"
 * page counter. It picks a tag badge and fills the price, or a translated locked label. The square
 * pager size is computed once and copied into each bound pager. The position field set through
 * setPosition, plus login state, decides whether prices show; it is read both at bind time and
 * again when a page image is tapped.
 */
package wellatra.com.kfashiontiy.moudles.category.adpters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.session.ServiceLocator
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Priority
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlenor.falibrary.entry.base.BaseEntry
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.entry.product.ProductColor
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.formatLocalPrice
import wellatra.com.kfashiontiy.extra.nullToEmpty
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.translate.cache.shared.largeCache
import wellatra.com.kfashiontiy.utils.ProductImageUrls
import java.util.TimeZone

class ProductsItemProvider : BaseItemProvider<BaseEntry> {
    private lateinit var constraintsLayout: ConstraintLayout.LayoutParams
    /**
     * Gap in dp; three gaps are taken from the screen width for two columns. With a 1080 px screen
     * at density 3, (1080 - 3·15) / 2 = 517 px per side.
     */
    private val spacing = 5f


    /**
     * Gets the product, the tapped color and whether prices are unlocked at the moment of the tap.
     */
    private lateinit var click: (Product, ProductColor, Boolean) -> Unit
    /**
     * Starts at 0, so when logged out adapter positions 0 to 29 are unlocked. setPosition 10
     * unlocks 0 to 39.
     */
    private var position: Int = 0

    constructor(click: (Product, ProductColor, Boolean) -> Unit) : super() {
        this.click = click
    }

    constructor() : super()

    init {
        // These square params are built once per provider, and every bound pager gets its own copy
        // of them, as ConstraintLayout keeps per-child layout state in the params. Each cell is
        // itemWidth on both sides.
        val itemWidth = (ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(spacing) * 3) / 2
        val layoutParams = ConstraintLayout.LayoutParams(itemWidth, itemWidth)
        constraintsLayout = layoutParams
    }

    // Prices are shown when logged in, or for items within 30 places of the set position
    private fun isUnlocked(product: Product, index: Int): Boolean {
        return ServiceLocator.getUserManager().isLoggedIn() || index < (position + 30)
    }

    /**
     * With min 10 and current 15, this gives "10 - 15". With min equal to current it gives one
     * price, and with min 0 or below only the current price.
     */
    private fun formatPrice(product: Product): String {
        var priceText = context.formatLocalPrice((product.currentPrice))
        if (product.minPrice > 0) {
            if (product.minPrice == product.currentPrice) {
                priceText = context.formatLocalPrice((product.minPrice))
            } else {
                priceText = context.formatLocalPrice((product.minPrice)) + " - " + priceText
            }
        }
        priceText = nullToEmpty(priceText)
        return priceText
    }

    private fun isNew(product: Product): Boolean {
        // Shifts the publish stamp by the zone's raw offset, which ignores daylight saving.
        val distance = System.currentTimeMillis() - (product.publishTimeStamp + TimeZone.getDefault().rawOffset)
        return distance <= 3 * 24 * 60 * 60 * 1000 // published within the last 3 days
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CProductViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.f_shop_list_item, null)
        return CProductViewHolder(view)
    }

    fun setPosition(positionTemp: Int) {
        this.position = positionTemp
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, data: BaseEntry) {
        val holder = helper as CProductViewHolder
        // When the entry yields no product, nothing in the holder is rebound.
        val productItem = data.toProduct()
        if (productItem != null) {

            var product = productItem

            // This is a copy, so inserting the extra page leaves product.productColors untouched.
            val colorsTemp = product.productColors.toMutableList()
            val infoColors = colorsTemp.filter { it.isDefault }
            // Takes the first color flagged default, found again in the original list, which holds
            // the same elements.
            val infoColor = if (infoColors.size > 0) {
                val infoColor2 = product.productColors.filter { it.isDefault }
                infoColor2[0]
            } else {
                null
            }

            if (!product.productShowImg?.url.isNullOrEmpty()) {
                // The extra page needs a feed image, a default color whose main image differs from
                // it, and at least one color. The clone keeps the first color's data, not the
                // default color's.
                if (infoColor != null && !product.productShowImg?.url.equals(infoColor.colorMainImg?.url) && product.productColors.size > 0) {
                    // 把信息流的图片作为第一个颜色放到tryout中
                    val clone = product.productColors[0].clone().also {
                        it.colorMainImg = product.productShowImg
                    }
                    // This inserts into a per-bind copy of the color list, so the page count and the
                    // indicator include the extra page.
                    colorsTemp.add(0, clone)
                }
            }

            holder.viewPager.layoutParams = ConstraintLayout.LayoutParams(constraintsLayout)
            // The adapter position is captured now and used for the unlock check when a page is
            // tapped.
            holder.viewPager.adapter = InfoColorAdapter(colorsTemp, product, holder.absoluteAdapterPosition)
            holder.viewPager.offscreenPageLimit = 1
            holder.indicatorText.visibility = if (colorsTemp.size > 1) View.VISIBLE else View.INVISIBLE //小于2隐藏小黑块
            holder.indicatorText.text = "1/ ${colorsTemp.size}"  //红绿蓝动态变化，和图片轮播一致，利用PageChangeListener。

            // Holders are reused, so a listener from an earlier bind would otherwise drive this
            // counter with a stale color list.
            holder.viewPager.clearOnPageChangeListeners()
            holder.viewPager.addOnPageChangeListener(PageChangeListener(colorsTemp, holder))

            // A server tag wins, then the new badge, and otherwise the slot is cleared.
            if (product.productTags.size > 0) {
                ImageLoader.with(context.applicationContext)
                    .load(product.productTags.get(0).tagImgUrl)
                    .priority(Priority.LOW)
                    .into(holder.tagImgView)
            } else if (isNew(product)) {
                holder.tagImgView.setImageResource(R.mipmap.shop_list_tag_new)
            } else {
                holder.tagImgView.setImageResource(R.color.transparent)
            }
            // With no colors, the price text is not updated for this bind.
            if (colorsTemp.size <= 0) {
                return
            }

            val translationCache = largeCache

            // The translated locked label arrives as it. Unlock is checked against the holder's
            // adapter position when the callback runs.
            translationCache.translateText("After Logined") {
                holder.priceText.text = if (isUnlocked(product, helper.absoluteAdapterPosition)) formatPrice(product) else it

            }
        }
    }

    /**
     * Looks up the cell's views once per holder.
     */
    class CProductViewHolder(layout: View) : BaseViewHolder(layout) {
        val viewPager: ViewPager = layout.findViewById(R.id.shop_list_try_viewpager)
        val tagImgView: ImageView = layout.findViewById(R.id.fragment_shop_list_tag)
        val priceText: TextView = layout.findViewById(R.id.shop_list_price)
        val indicatorText: TextView = layout.findViewById(R.id.shop_list_textIndicator)
    }

    /**
     * Inner, so it can reach context, click and isUnlocked. Its position property is the row's
     * adapter position, distinct from the page index that instantiateItem receives.
     */
    private inner class InfoColorAdapter(private val infoColors: List<ProductColor>, private val productInfo: Product, private val position: Int) : PagerAdapter() {

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            // The page key is the view itself, so removing it undoes instantiateItem, and
            // isViewFromObject matches by identity.
            container.removeView(any as View)
        }

        override fun getCount(): Int {
            return infoColors.size
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view == any
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val color = infoColors[position]

            val view = ImageView(context)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            view.cropToPadding = true
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val mainImage = color.colorMainImg
            ImageLoader.with(context.applicationContext)
                .load(if (mainImage != null) ProductImageUrls.getLargeImageUrl(mainImage) else null)
                .placeholder(R.mipmap.base_default_100_white)
                .into(view)
            container.addView(view)

            // Unlock is evaluated at tap time, so a later setPosition or login changes what the
            // callback receives.
            view.setOnClickAvoidRepeat {
                click.invoke(productInfo, color, isUnlocked(productInfo, this@InfoColorAdapter.position))
            }

            return view
        }
    }

    /**
     * Only page selection matters; it rewrites the counter shared with convert.
     */
    private class PageChangeListener(val colors: List<ProductColor>, val holder: CProductViewHolder) : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        @SuppressLint("SetTextI18n")
        override fun onPageSelected(position: Int) {
            // Pages are zero-based, so page 0 of 3 shows "1/ 3", matching the text set in convert.
            holder.indicatorText.text = "${position + 1}/ ${colors.size}"
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseEntry, position: Int) {
        data.toProduct()
    }

    /**
     * Entries of view type 1020 are routed to this provider by the multi-type adapter.
     */
    override val itemViewType: Int
        get() = 1020

    /**
     * The same layout that onCreateViewHolder inflates.
     */
    override val layoutId: Int
        get() = R.layout.f_shop_list_item

}
