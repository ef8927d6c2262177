/*
 * Shows one product's detail page. It reads a product request, queries the product through
 * ProductApi, and then fills several views from the result: a square image pager, a horizontal
 * color strip, a three-column price tier grid, property dialogs and a vertical list of detail
 * images. The selected color links these views. It is kept both as selectedColorIndex and as
 * selectedColor, and it can change through a tap on a color, a swipe to an image tagged with
 * another color, or a product load; refreshColorViews then redraws the sizes, colors, prices, buy
 * button and pager position. The order of setup matters: onSupportVisible runs loadDetailParam and
 * then initViews, which creates every view and adapter before loadProductDetail's callback fills
 * them. The detail scroll view sets an alpha value that fades the toolbar and status bar and, once
 * fully opaque, swaps the back-arrow and share icons.
 */
package wellatra.com.kfashiontiy.moudles.shop

import wellatra.com.kfashiontiy.moudles.base.applyDefaultOptions
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixlenor.fawholesale.R
import com.ixlenor.falibrary.analysis.TEventShop
import com.ixlenor.falibrary.anim.MoAnimator
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.entry.product.ProductColor
import com.ixlenor.falibrary.entry.product.ProductImage
import com.ixlenor.falibrary.entry.product.ProductPrice
import com.ixlenor.falibrary.entry.product.ProductProperty
import com.ixlenor.falibrary.web.api.ProductApi
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.product.ProductDetail
import com.ixlenor.falibrary.web.product.ProductStatusQuery
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.FirebaseUserActions
import com.google.firebase.appindexing.Indexable
import com.google.firebase.appindexing.builders.Actions
import com.gyf.immersionbar.ImmersionBar
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import app.session.AppKeys
import app.session.ServiceLocator
import app.session.StoreHolder
import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder
import wellatra.com.kfashiontiy.dynamiclink.TiyDynamicLinkUtils
import wellatra.com.kfashiontiy.extra.addCartMenuItem
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.extra.getFragmentDrawable
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.findTextView
import wellatra.com.kfashiontiy.extra.formatLocalPrice
import wellatra.com.kfashiontiy.extra.get
import wellatra.com.kfashiontiy.extra.getProductDetailParam
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.isLollipopOrLater
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.createActionIconWithDefaults
import wellatra.com.kfashiontiy.extra.pluralize
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.getScreenWidth
import wellatra.com.kfashiontiy.extra.styleEmptyView
import wellatra.com.kfashiontiy.extra.showDialogSafely
import wellatra.com.kfashiontiy.extra.showCloseDialog
import wellatra.com.kfashiontiy.extra.showProgressDialog
import wellatra.com.kfashiontiy.extra.showToast
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.base.EmptyViewHelper
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.moudles.chat.ChatFragment
import wellatra.com.kfashiontiy.moudles.chat.ChatLauncher
import wellatra.com.kfashiontiy.moudles.index.IndexCartFragment
import wellatra.com.kfashiontiy.moudles.shop.detail.AddCartFragment
import wellatra.com.kfashiontiy.moudles.shop.detail.DetailScrollView
import wellatra.com.kfashiontiy.moudles.shop.detail.DetailTitleProvider
import wellatra.com.kfashiontiy.moudles.shop.detail.ProductInfosDialogFragment
import wellatra.com.kfashiontiy.moudles.shop.detail.SizeGuideFragment
import wellatra.com.kfashiontiy.moudles.shop.detail.ZoomScanDialogFragment
import wellatra.com.kfashiontiy.moudles.shop.detail.ZoomScanDialogFragment.DetailImg
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.ProductImageUrls
import wellatra.com.kfashiontiy.widgets.empty.MoEmptyView
import wellatra.com.kfashiontiy.widgets.text.ShopDetailInfoTitleView
import java.io.Serializable
import me.yokeyword.fragmentation.ISupportFragment

/**
 * Holds all of the product state for the page. Its Parcelable support writes only
 * selectedColorIndex, alpha and needsColorScroll, in that order.
 */
class ShopDetailFragment : BaseFragment(), Parcelable {

    /**
     * Backing list of PriceAdapter. refreshPrices clears and refills it in place, so the adapter
     * keeps the same reference.
     */
    private val prices = mutableListOf<ProductPrice>()
    /**
     * Copy of the product's properties after initColorSize has suffixed their keys with a colon.
     * Its size is the count shown on the product details row.
     */
    private var productProperties = mutableListOf<ProductProperty>()
    /**
     * Pager entries in page order. The product list images come first, tagged with color index 0
     * and remote set to true. Then, for each color, its main image and its detail images follow,
     * tagged with that color's index. For example, 2 list images, color A with a main image and 2
     * detail images, and color B with only a main image give six pages tagged 0,0,0,0,0,1.
     */
    internal var topImgs = mutableListOf<DetailImg>()
    private var colors = mutableListOf<ProductColor>()
    private var deliveryProperties = mutableListOf<ProductProperty>()
    private var customProperties = mutableListOf<ProductProperty>()
    /**
     * Backing list of CommondityAdapter, refilled by refreshCommondityImgs.
     */
    private var commondityImgs = mutableListOf<ProductImage>()
    internal var product: Product? = null
    /**
     * Current style, derived from the scroll alpha. The icons are rebuilt only when it differs
     * from lastStatusBarStyle, so repeated scroll events at the same style cost nothing.
     */
    private var statusBarStyle = "TRANSLUCENT_STATUS"
    private var lastStatusBarStyle = "TRANSLUCENT_STATUS"
    /**
     * Toolbar opacity from 0 to 255, taken from the last scroll event. onCreateOptionsMenu,
     * onHiddenChanged and onLazyInitView reuse it to restore the same look.
     */
    private var alpha: Int = 0
    private lateinit var topViewPager: ViewPager
    private lateinit var topImgsAdapter: TopImgsAdapter
    private lateinit var barView: View

    private lateinit var textIndicator: TextView
    internal lateinit var colorRecycler: RecyclerView
    private lateinit var pieceRecycler: RecyclerView
    private lateinit var peiceAdapter: PriceAdapter
    private lateinit var colorInfoAdapter: ProductColorInfoAdapter
    /**
     * Index into product.productColors. After refreshColors, colors holds the same entries in the
     * same order, so it indexes that list as well.
     */
    internal var selectedColorIndex = 0
    private var selectedColor: ProductColor? = null

    private lateinit var productSizeGuideTitleView: ShopDetailInfoTitleView
    private lateinit var productDetailTitleView: ShopDetailInfoTitleView
    private lateinit var productDeliveryTimeTitleView: ShopDetailInfoTitleView
    private lateinit var productCustomSourcingTitleView: ShopDetailInfoTitleView

    private lateinit var commondityTitle: TextView
    private lateinit var commondityRecyclerView: RecyclerView
    private var commondityAdapter: CommondityAdapter? = null

    /**
     * Stays null until loadDetailParam runs. While it is null, onSupportVisible reruns setup and
     * loadProductDetail returns without making a request.
     */
    private var detailParam: ProductDeitailParam? = null
    private var emptyView: MoEmptyView? = null

    /**
     * Set when a color is tapped and cleared by the next onScrolled of the color strip, so each
     * tap scrolls the strip at most once.
     */
    private var needsColorScroll = false

    @Suppress("MemberVisibilityCanBePrivate")
    inner class ProductColorInfoAdapter(context: Context?, layoutId: Int, datas: MutableList<ProductColor>) : CommonAdapter<ProductColor>(context, layoutId, datas) {
        val fragment get() = this@ShopDetailFragment

        override fun convert(holder: ViewHolder, productInfoColor: ProductColor, position: Int) {
            val view = holder.getView<View>(R.id.product_detail_color_item_rl)
            val imgView: ImageView = holder.getView(R.id.product_detail_color_item_img)
            val iconRoboto = productInfoColor.colorIcon
            ImageLoader.with(this@ShopDetailFragment)
                    .load(
                            iconRoboto?.let {
                                ProductImageUrls.getThumbnailUrl(it)
                            })
                    .placeholder(R.mipmap.base_default_100)
                    .applyDefaultOptions()
                    .into(imgView)

            holder.getView<RelativeLayout>(R.id.product_detail_color_item_sold_out_rl)
                    .visibility = if (productInfoColor.colorStatus == ProductColor.getStatusInvalid()) View.VISIBLE else View.GONE

            if (productInfoColor.colorCode == getSelectedColor()?.colorCode) {
                selectedColorIndex = position
                view.setBackgroundResource(R.drawable.shop_detail_imgview_border_selected)
            } else {
                view.setBackgroundResource(R.drawable.shop_detail_imgview_border_normal)
            }

            // A tap selects this color, flags the strip for one scroll adjustment and runs
            // refreshColorViews with lookProduct false. That redraws this adapter and moves the
            // pager to the color's first image of its own.
            view.setOnClickAvoidRepeat {
                selectedColorIndex = position
                setSelectedColor(colors[position])
                needsColorScroll = true
                refreshColorViews()
            }
        }

    }

    inner class DetailInfoAdapter : CommonAdapter<DetailTitleProvider>(null, 0, null) {
        val fragment get() = this@ShopDetailFragment
        override fun convert(holder: ViewHolder?, item: DetailTitleProvider?, position: Int) {
            throw AbstractMethodError()
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    inner class CommondityAdapter(context: Context?, layoutId: Int, data: MutableList<ProductImage>)
        : CommonAdapter<ProductImage>(context, layoutId, data) {
        /**
         * Loads each detail image with an RGB_565 decode and without the memory cache, and keeps
         * the decoded resource on disk. A null holder or a null image view leaves the row unbound.
         */
        override fun convert(holder: ViewHolder?, item: ProductImage?, pos: Int) {
            val imageView = holder?.getView<AppCompatImageView>(R.id.f_shop_details_commondity_item_imageview)
            imageView?.also {
                ImageLoader.with(this@ShopDetailFragment)
                        .load(item?.url)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.mipmap.base_default_100)
                        .into(it)
            }
        }
    }

    inner class PriceAdapter(context: Context?, layoutId: Int, data: MutableList<ProductPrice>) : CommonAdapter<ProductPrice>(context, layoutId, data) {
        /**
         * Shows the formatted price and a quantity label per tier. A maxQuantity of -1 marks an
         * open-ended tier, for example min 100 gives "100 " plus the pluralized unit name, which
         * is translated as text and then set. With equal bounds, a minimum of 1 keeps the unit
         * name as it is, while 5 pluralizes it. Unequal bounds such as 2 and 9 give "2-9 " plus
         * the pluralized unit. The first two cases hand the TextView itself to the translation
         * cache.
         */
        override fun convert(holder: ViewHolder, productPrice: ProductPrice, pos: Int) {
            val fragmentContext = this@ShopDetailFragment.context
            holder.setText(R.id.product_detail_price, fragmentContext?.formatLocalPrice(productPrice.price))
            if (-1 != productPrice.maxQuantity) {
                if (productPrice.minQuantity == productPrice.maxQuantity) {
                    val unit = if (productPrice.minQuantity > 1)
                        fragmentContext?.pluralize(product?.priceUnitName ?: "")
                    else
                        product?.priceUnitName
                    val piece = "${productPrice.minQuantity} $unit"
                    TranslationCaches.smallCache().translateViewWithDefaults(
                            holder.getView<TextView>(R.id.product_detail_piece), piece)
                } else {
                    val piece = "${productPrice.minQuantity}-${productPrice.maxQuantity} ${fragmentContext?.pluralize(product?.priceUnitName ?: "")}"
                    TranslationCaches.smallCache().translateViewWithDefaults(
                            holder.getView<TextView>(R.id.product_detail_piece), piece)
                }
            } else {
                val piece = "${productPrice.minQuantity} ${fragmentContext?.pluralize(product?.priceUnitName ?: "")}"
                TranslationCaches.smallCache().translateTextWithDefaults(piece) {
                    holder.setText(R.id.product_detail_piece, it)
                }
            }
        }
    }

    /**
     * Creates one centre-cropped ImageView per DetailImg on demand and removes it when the pager
     * destroys it. The view also serves as the page key, which is why isViewFromObject compares
     * identities.
     */
    inner class TopImgsAdapter(private val colorImgAttachs: List<DetailImg>) : PagerAdapter() {
        val fragment get() = this@ShopDetailFragment

        override fun getCount(): Int {
            return colorImgAttachs.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val img = ImageView(this@ShopDetailFragment.context)
            val url = if (colorImgAttachs.isEmpty()) "" else colorImgAttachs[position].path
            img.scaleType = ImageView.ScaleType.CENTER_CROP
            container.addView(img)
            ImageLoader.with(this@ShopDetailFragment)
                    .load(url)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.mipmap.base_default_100)
                    .into(img)

            // Passes this adapter and the tapped page position to TopImageClickAction and runs it.
            img.setOnClickAvoidRepeat {
                TopImageClickAction(this, position).invoke()
            }
            return img
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    /**
     * RecyclerView also calls onScrolled with zero deltas after a layout pass. This lets the
     * relayout caused by a color tap trigger the adjustment without any user scroll. The flag is
     * cleared first, so only one adjustment happens per tap.
     */
    inner class ColorScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (!needsColorScroll) return
            needsColorScroll = false
            // Converts the adapter position into a child index relative to the first visible item.
            // For example, selected 5 and first visible 3 give child 2, and the strip is scrolled
            // horizontally by that child's right edge in pixels. A selected item that is not among
            // the attached children is skipped.
            val firstPositionPosition = colorLayoutManager.findFirstVisibleItemPosition()
            val distanceInRv = selectedColorIndex - firstPositionPosition
            if (distanceInRv < 0 || distanceInRv >= colorRecycler.childCount) return
            val distance = colorRecycler.getChildAt(distanceInRv).right
            colorRecycler.smoothScrollBy(distance, 0)
        }
    }

    /**
     * Measures the list as the full available width and the height of its first item.
     */
    class ColorRecyclerViewLayoutManager(context: Context?) : LinearLayoutManager(context) {
        /**
         * Measures only item 0, which must exist for getViewForPosition(0) to succeed. The method
         * does nothing while the recycler's scrap list is empty.
         */
        override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
            if (recycler.scrapList.size == 0) return
            recycler.getViewForPosition(0)?.also { view ->
                measureChild(view, widthSpec, heightSpec)
                val measuredWidth = View.MeasureSpec.getSize(widthSpec)
                val measuredHeight = view.measuredHeight
                setMeasuredDimension(measuredWidth, measuredHeight)
            }
        }
    }

    /**
     * Request for loadProductDetail. colorCode is the color to preselect and is matched
     * case-insensitively in resolveSelectedColor. isQueryAllStatus is passed to ProductStatusQuery
     * unchanged.
     */
    class ProductDeitailParam(
            var productId: String,
            var colorCode: String,
            var isQueryAllStatus: Boolean
    ) : Serializable

    /**
     * The cast holds because initColorRecycler installs a LinearLayoutManager subclass, so this
     * must not be read before that call.
     */
    private val colorLayoutManager get() = colorRecycler.layoutManager as LinearLayoutManager

    /**
     * Nested scrolling is turned off so that the enclosing DetailScrollView handles vertical
     * drags. The adapter shares the colors list, which refreshColors later fills.
     */
    private fun initColorRecycler() {
        colorRecycler.isNestedScrollingEnabled = false
        colorInfoAdapter = ProductColorInfoAdapter(activity as Context?, R.layout.f_shop_detail_color_item, colors)
        val manager = ColorRecyclerViewLayoutManager(activity)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        colorRecycler.layoutManager = manager
        colorRecycler.adapter = colorInfoAdapter
        colorRecycler.addOnScrollListener(ColorScrollListener())
    }

    @SuppressLint("SetTextI18n")
    private fun initProductInfo() {
        val skuBar: ImageView = this@ShopDetailFragment[R.id.product_detail_contact]

        val skuVopy: ImageView = this[R.id.product_detail_product_copy]
        skuVopy.setImageResource(R.mipmap.base_copy)
        skuVopy.setOnClickListener {
            ClipboardUtils.copyText("Product SKU: ${product?.productCode}")
            context?.showToast("Copy Success")
        }

        val cs = getFragmentDrawable(R.mipmap.base_kefu)

        // Drawable.setTint exists only from API 21, so older devices keep the untinted icon.
        if (Build.VERSION.SDK_INT >= 21)
            cs?.setTint(resources.getColor(R.color.y_text_normal))
        skuBar.setImageDrawable(cs)
        skuBar.setOnClickAvoidRepeat {
            startChatWithProduct(false)
        }

        // The raw name is shown at once, and the translated text replaces it when the translation
        // cache delivers it.
        val productNameTv: TextView = findTextView(R.id.product_detail_product_name)
        productNameTv.text = product?.productName

        product?.productName?.let {
            TranslationCaches.smallCache().translateViewWithDefaults(findTextView(R.id.product_detail_product_name), it)
        }
        val skuTv: TextView = findTextView(R.id.product_detail_product_sku)
        skuTv.text = (getStringById(R.string.cart_detail_sku)
                + product?.productCode?.uppercase())
        val minOrderTv = findTextView(R.id.product_detail_product_min_order)
        // The minimum order line shows only when the minimum is above 1. A null minimum counts as
        // 0 and hides the line.
        minOrderTv.visibility =
                if (product?.productMinOrder ?: 0 > 1) View.VISIBLE else View.GONE

        TranslationCaches.smallCache().translateViewWithDefaults(minOrderTv,
                getStringById(R.string.cart_min_order) + product?.productMinOrder.toString())
        selectedColor?.colorName?.apply {
            TranslationCaches.smallCache().translateViewWithDefaults(findTextView(R.id.product_detail_product_color), this)
        }
        initColorSize()
        initBottomViews()
        initProductSizeGuide()
        bindSpecialDesc()
        // Cleared and rebuilt in the order described on topImgs. A color with no main image still
        // adds an entry with a null path, so page positions stay aligned with colors.
        topImgs.clear()
        product?.let { p ->
            p.productListImgs.forEach {
                topImgs.add(DetailImg(it.url, 0, true))
            }
        }
        product?.productColors?.let { colors ->
            colors.forEachIndexed { index, colorInfo ->
                val imgs = colorInfo.colorMainImg
                topImgs.add(DetailImg(imgs?.url, index))
                colorInfo.colorDetailImgs.forEach {
                    topImgs.add(DetailImg(it.url, index))
                }
            }
        }


        // The adapter is notified before selectTopImage so that the pager already has the target
        // page when it is asked to move.
        topImgsAdapter.notifyDataSetChanged()

        selectTopImage(false)
    }

    /**
     * Visibility changes only when productSpecialDesc is non-null. An empty string hides the
     * section, and null leaves its current visibility unchanged.
     */
    private fun bindSpecialDesc() {
        val layout: View = this@ShopDetailFragment[R.id.prodcut_detail_special_parent]
        product?.apply {
            val textString = productSpecialDesc
            textString?.apply {
                layout.visibility = if (isEmpty()) View.GONE else View.VISIBLE
                val text: TextView = findTextView(R.id.prodcut_detail_special)
                text.text = this
            }
        }
    }

    /**
     * Uses the fixed rows from fillDeliveryProperties. A tap passes the same list instance to a
     * new ProductInfosDialogFragment.
     */
    private fun initShippingDelivery() {
        productDeliveryTimeTitleView = this[R.id.f_shop_product_delivery_time]
        fillDeliveryProperties()
        productDeliveryTimeTitleView.apply {
            setTitle(getStringById(R.string.product_details_delvery_time))
            setOnClickAvoidRepeat {
                val fragment = ProductInfosDialogFragment(getDeliveryProperties())
                fragment.showDialogSafely(fragmentManager, ProductInfosDialogFragment::class.java.name)
            }
        }
    }

    /**
     * Appends three fixed rows on every call, and initViews is its only caller.
     */
    private fun fillDeliveryProperties() {
        val productProperty = ProductProperty("Processing Time:", "2-6 Business days")
        val productProperty1 = ProductProperty("Shipping Time:", "It depends on your selected shipping method")
        val productProperty2 = ProductProperty("Delivery Time:", "Processing Time + Shipping Time")
        deliveryProperties.add(productProperty)
        deliveryProperties.add(productProperty1)
        deliveryProperties.add(productProperty2)
    }

    /**
     * Same pattern as the delivery row, but with the fixed custom and sourcing rows.
     */
    private fun initCustomizedAndSourcing() {
        productCustomSourcingTitleView = this[R.id.f_shop_product_custom_sourcing]
        fillCustomProperties()
        productCustomSourcingTitleView.apply {
            setTitle("Customized and Sourcing")
            setOnClickAvoidRepeat {
                ProductInfosDialogFragment(getCustomProperties()).showDialogSafely(
                        fragmentManager, ProductInfosDialogFragment::class.java.name)
            }
        }
    }

    private fun fillCustomProperties() {
        // The keys are empty strings, so each row carries only its value text.
        customProperties.add(ProductProperty("", "Create Your Own Brands"))
        customProperties.add(ProductProperty("", "Custom Logo, Tags, Labels, Printing, etc"))
        customProperties.add(ProductProperty("", "Sourcing: ZERO Agent Charge"))
    }

    /**
     * Vertical list over commondityImgs, with nested scrolling off for the same reason as the
     * color strip. The title is set through the large translation cache.
     */
    private fun initCommondity() {
        commondityRecyclerView = this[R.id.f_shop_details_commondity_recyclerview]
        commondityTitle = this[R.id.f_shop_details_commondity_title]
        TranslationCaches.largeCache().translateViewWithDefaults(commondityTitle, "Commondity Details")
        commondityRecyclerView.isNestedScrollingEnabled = false
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        commondityRecyclerView.layoutManager = manager
        val adapter = CommondityAdapter(context, R.layout.f_shop_detail_commondity_item, commondityImgs)
        commondityAdapter = adapter
        commondityRecyclerView.adapter = adapter
    }

    /**
     * The title and the list are hidden together when the product has no detail images. The list
     * is replaced in place and then the adapter is notified.
     */
    private fun refreshCommondityImgs() {
        commondityImgs.clear()
        product?.let {
            commondityTitle.visibility = if (it.productDetailImgs.isEmpty()) View.GONE else View.VISIBLE
            commondityRecyclerView.visibility = if (it.productDetailImgs.isNotEmpty()) View.VISIBLE else View.GONE
            commondityImgs.addAll(it.productDetailImgs)
            commondityAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * A tap opens the dialog only when productProperties is non-empty. The count shown on this row
     * is set later by initColorSize, which relies on this view already being assigned.
     */
    fun initProductDetails() {
        productDetailTitleView = this[R.id.f_shop_product_detail_view]
        productDetailTitleView.apply {
            setTitle(getStringById(R.string.product_product_details_t))
            setOnClickAvoidRepeat {
                if (getProductProperties().isNotEmpty())
                    ProductInfosDialogFragment(getProductProperties()).showDialogSafely(
                            fragmentManager, ProductInfosDialogFragment::class.java.name)
            }
        }
    }

    override fun onNavigationClick() {
        activity?.also {
            popBackStackOrFinish()
        }
    }

    /**
     * Each scroll event stores the alpha first, then applies it to both the toolbar and the status
     * bar view, and then rederives the style. Only exactly 255 counts as opaque, so 254 stays
     * translucent.
     */
    private fun initToolBarAplha() {
        val detailScollView: DetailScrollView = this@ShopDetailFragment[R.id.product_detail_scroll_view]

        detailScollView.setTiyScrollListener { alpha ->
            setToolbarAlpha(alpha)
            toolbar?.background?.setAlpha(alpha)
            barView.background?.setAlpha(alpha)
            when (alpha) {
                255 -> {
                    statusBarStyle = "WHITE_STATUS"
                }
                else -> statusBarStyle = "TRANSLUCENT_STATUS"
            }
            updateStatusBarIconOf(alpha)

        }
    }

    /**
     * The opaque style uses a white arrow with no background color, and the translucent style
     * draws the arrow on a translucent black disc. invalidateOptionsMenu makes onCreateOptionsMenu
     * run again, and that reads the alpha already stored by setToolbarAlpha to pick the matching
     * share icon.
     */
    private fun updateStatusBarIconOf(alpha: Int) {
        if (statusBarStyle != lastStatusBarStyle) {
            if (alpha == 255) {
                val arrow = createActionIconWithDefaults(Ionicons.Icon.ion_ios_arrow_back, size = 32,
                        color = getFragmentColor(R.color.y_white), paddingDp = 8, roundedCornersDp = 16)
                appCompatActivity.supportActionBar?.setHomeAsUpIndicator(arrow)
            } else {
                val arrow = createActionIconWithDefaults(Ionicons.Icon.ion_ios_arrow_back, getFragmentColor(R.color.y_white), 32,
                        getFragmentColor(R.color.y_translucent_black), 8, 16)
                appCompatActivity.supportActionBar?.setHomeAsUpIndicator(arrow)
            }
            activity?.invalidateOptionsMenu()
            lastStatusBarStyle = statusBarStyle
        }
    }

    /**
     * The pager is sized as a square with the screen width as its side. Its adapter holds the
     * topImgs reference, so in-place rebuilds appear after a notify.
     */
    private fun initTopPager() {
        topImgs.clear()
        topViewPager = this[R.id.product_detail_pager]
        if (isLollipopOrLater()) topViewPager.isNestedScrollingEnabled = false
        val params = RelativeLayout.LayoutParams(getScreenWidth(), getScreenWidth())
        topViewPager.layoutParams = params
        topImgsAdapter = TopImgsAdapter(topImgs)
        topViewPager.adapter = topImgsAdapter
        topViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Maps the page to its color tag and updates the 1-based indicator. When the tag names
            // another color, the selected index and color change and only the color strip is
            // redrawn. A product list image carries tag 0 and so selects the first color.
            override fun onPageSelected(position: Int) {
                val ci = topImgs[position].index
                updateIndicator(position + 1)

                if (selectedColorIndex == ci) return
                selectedColorIndex = ci
                val color = product?.productColors?.get(ci)
                setSelectedColor(color)
                colorInfoAdapter.notifyDataSetChanged()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun updateIndicator(position: Int) {
        // Renders one-based position over total, for example page index 2 of 6 shows "3/6".
        textIndicator.text = "$position/${topImgs.size}"
    }

    /**
     * Replaces the strip's contents in place. A null product empties the list.
     */
    private fun refreshColors() {
        colors.clear()
        colors.addAll(product?.productColors ?: mutableListOf())
        colorInfoAdapter.notifyDataSetChanged()
    }

    /**
     * Replaces the price tiers in place. A null product empties the grid.
     */
    private fun refreshPrices() {
        prices.clear()
        prices.addAll(product?.productPrices ?: mutableListOf())
        peiceAdapter.notifyDataSetChanged()
    }

    /**
     * Moves the pager to the first image of the selected color. Unless [lookProduct] is set,
     * a match among the product list images jumps past them.
     */
    private fun selectTopImage(lookProduct: Boolean = false) {
        // The scan stops at the first entry tagged with the selected color. With the six pages
        // above and lookProduct false, color 1 gives page 5, and color 0 first hits a remote list
        // image, so it jumps to page 2, the first page after the 2 list images. With lookProduct
        // true, color 0 gives page 0. When no entry matches, page 0 is used.
        var target = 0
        for ((index, img) in topImgs.withIndex()) {
            if (img.index != selectedColorIndex) continue
            if (!lookProduct) {
                product?.let { target = it.productListImgs.size }
                if (img.isRemote) break
            }
            target = index
            break
        }
        topViewPager.setCurrentItem(target, true)
        updateIndicator(target + 1)
    }

    /**
     * Builds the text from a label, 16 spaces' worth of gap and an underlined, colored contact
     * label. A tap anywhere on the TextView opens the custom sourcing chat.
     */
    private fun initDingZhi() {
        val customTv: TextView = findTextView(R.id.prodcut_detail_dingzhi)
        SpanUtils.with(customTv)
                .append(getStringById(R.string.product_customized_service))
                .appendSpace(16)
                .append(getStringById(R.string.product_contact_us))
                .setForegroundColor(getFragmentColor(R.color.y_text_primary))
                .setUnderline()
                .create()
        customTv.setOnClickAvoidRepeat {
            startChatWithProduct(true)
        }
    }

    /**
     * The chat source type depends on the entry point. The message is a small JSON object with the
     * product id and code, and a null field is written as the text null by the string template.
     */
    private fun startChatWithProduct(custom: Boolean) {
        val sourceType = if (custom) ChatFragment.ChatSourceType.USChatProductCustomSourceType.source_type
        else ChatFragment.ChatSourceType.USChatProductDetailSourceType.source_type
        val message = "{\"productId\": \"${product?.productId}\",\"productCode\": \"${product?.productCode}\"}"
        ChatLauncher(context).openChat(sourceType, message)
    }

    /**
     * A three-column vertical grid over prices, with nested scrolling off.
     */
    private fun initPieceList() {
        pieceRecycler.isNestedScrollingEnabled = false
        peiceAdapter = PriceAdapter(activity as Context?, R.layout.f_shop_detail_piece_item, prices)
        val manager = GridLayoutManager(activity, 3)
        manager.orientation = LinearLayoutManager.VERTICAL
        pieceRecycler.layoutManager = manager
        pieceRecycler.adapter = peiceAdapter
    }

    /**
     * Called again from refreshColorViews, and each call replaces the previous click listener on
     * the buy button.
     */
    private fun initBottomViews() {
        val buyNow: View = this[R.id.product_detail_buy_now]
        buyNow.setOnClickAvoidRepeat {
            addToCart()
        }
    }

    /**
     * Appends a colon to every non-empty property key. This changes the product's own objects, and
     * the endsWith check keeps repeated calls from adding a second colon. When the selected color
     * has no sizes, the method returns after the property count, leaving the size text and size
     * guide link as they were.
     */
    private fun initColorSize() {
        productProperties.clear()
        product?.let { p ->
            for (property in p.productProperties) {
                if (!property.propertyKey.endsWith(":") && !TextUtils.isEmpty(property.propertyKey)) {
                    property.propertyKey = property.propertyKey + ":"
                }
            }
            productProperties.addAll(p.productProperties)
            productDetailTitleView.setCount(productProperties.size)
        }
        val colorSizeTv: TextView = findTextView(R.id.product_detail_product_color_size)
        if (selectedColor?.colorSizes.isNullOrEmpty()) return
        val sizeGuideTv: TextView = findTextView(R.id.product_detail_product_size)
        sizeGuideTv.text = getStringById(R.string.product_size_guide)
        sizeGuideTv.setCompoundDrawables(null, null,
                activity.createIcon(Ionicons.Icon.ion_ios_arrow_right, 11, activity.resolveColor(R.color.y_icon_lighter)), null)
        sizeGuideTv.compoundDrawablePadding = dpToPx(3.0f)
        sizeGuideTv.setOnClickAvoidRepeat {
            sizeGuideClickFuns()
        }
        val size = selectedColor?.colorSizes?.size ?: 0
        // More than one size is joined with " / ", for example S / M / L, and a single size is
        // shown on its own.
        val sizeText = if (1 < size) {
            selectedColor?.colorSizes?.joinToString(" / ") { it.sizeName.orEmpty() } ?: ""
        } else {
            selectedColor?.colorSizes?.get(0)?.sizeName ?: ""
        }
        TranslationCaches.smallCache().translateViewWithDefaults(colorSizeTv, sizeText)
    }

    /**
     * Starts from the color at the current index, or null when that index is out of range. The
     * first color whose code matches the request case-insensitively then overrides it, and the
     * method returns at that match. For example, a request for "red" selects "RED" at index 2 and
     * sets the index to 2.
     */
    private fun resolveSelectedColor() {
        product?.let {
            selectedColor = it.productColors.getOrNull(selectedColorIndex)
        }
        product?.productColors?.forEachIndexed { index, color ->
            if (color.colorCode.equals(detailParam?.colorCode, true)) {
                selectedColor = color
                selectedColorIndex = index
                return
            }
        }
    }

    /**
     * Redraws everything that depends on the selected color. The load callback passes true so that
     * a color 0 selection shows the first list image, while taps pass false so they land on the
     * color's own images.
     */
    internal fun refreshColorViews(lookProduct: Boolean = false) {
        selectedColor?.colorName?.let {
            TranslationCaches.smallCache().translateViewWithDefaults(findTextView(R.id.product_detail_product_color), it)
        }
        initColorSize()
        refreshColors()
        refreshPrices()
        updateBuyButton()
        selectTopImage(lookProduct)
        initBottomViews()
    }

    /**
     * Builds the product page URL from the product code and the product id. A null product yields
     * the text null in both places.
     */
    private fun buildProductUrl(): String {
        val baseUrl = Uri.parse("https://www.shop.example/products/")
        return Uri.parse("$baseUrl${product?.productCode}.html?productId=${product?.productId}").toString()
    }

    /**
     * Returns when no request exists. It hides any earlier error view and shows progress before
     * querying. The callback ignores results that arrive after the fragment has detached. A
     * successful response with an empty productId shows a closing dialog instead of content, and a
     * failure shows the retry view.
     */
    private fun loadProductDetail() {
        if (detailParam == null) return
        emptyView?.hide()
        showProgressDialog(true)
        val request = ProductStatusQuery(detailParam?.productId, detailParam?.isQueryAllStatus)
        context?.let { ctx ->
            ProductApi.queryDetail(ctx, request, ResultCallback<ProductDetail> {
                if (!isAttached()) return@ResultCallback
                dismissProgress()
                if (it.success) {
                    product = it.product
                    if (TextUtils.isEmpty(product?.productId)) {
                        showCloseDialog(getStringById(R.string.product_hint_product_not_exits))
                        return@ResultCallback
                    }
                    // The color must be resolved before initProductInfo, because the color name,
                    // sizes and pager position read selectedColor and selectedColorIndex.
                    resolveSelectedColor()
                    initProductInfo()
                    refreshColorViews(true)
                    refreshCommondityImgs()
                    showContent(true)
                    startAppIndexing()
                } else {
                    showErrorEmptyView()
                }
            })
        }
    }

    private fun showErrorEmptyView() {
        // The retry action calls loadProductDetail again with the same detailParam.
        EmptyViewHelper.bindError(activity, emptyView) {
            loadProductDetail()
        }?.showDefault()
    }

    /**
     * Fades the scroll content and the bottom bar in with the default duration, or out over 50 ms.
     * initViews hides them before loading so that unfilled views never show.
     */
    private fun showContent(visible: Boolean) {
        val scrollView: View = this[R.id.product_detail_scroll_view]
        val bottomView: View = this[R.id.product_detail_bottom]
        if (visible) {
            val animator = MoAnimator.with(context, scrollView, bottomView)
            animator.alpha(1.0f)
            animator.start()
        } else {
            val animator = MoAnimator.with(context, scrollView, bottomView)
            animator.alpha(0.0f)
            animator.duration(50)
            animator.start()
        }
    }

    /**
     * Publishes the product URL and name to Firebase App Indexing and starts a view action, which
     * onStop ends. The Indexable is built only when the product has a name. The success and
     * failure listeners are empty and bound to the activity's lifecycle.
     */
    private fun startAppIndexing() {
        val productUrl = buildProductUrl()
        val indexable = product?.productName?.let { name ->
            val builder = Indexable.Builder()
            builder.setName(name)
            builder.setUrl(productUrl)
            builder.build()
        }
        val task = FirebaseAppIndex.getInstance().update(indexable)
        val activity = this@ShopDetailFragment.activity
        if (activity != null) {
            task.addOnSuccessListener(activity) { }
            task.addOnFailureListener(activity) { }
            product?.let { p ->
                val viewTask = FirebaseUserActions.getInstance().start(Actions.newView(p.productName, productUrl))
                viewTask.addOnSuccessListener(activity) { }
                viewTask.addOnFailureListener(activity) { }
            }
        }
    }

    /**
     * Logs an analytics event and opens the cart page in SINGLETASK launch mode.
     */
    private fun bindToolbar() {
        TEventShop.detail_skip_to_cart.commit(activity)
        start(
                IndexCartFragment.newInstance(true), ISupportFragment.SINGLETASK)
    }

    /**
     * The status bar view starts fully transparent so that the scroll alpha can fade it in.
     * ImmersionBar uses it as the title bar and sets dark status icons.
     */
    override fun initImmersionBar() {
        barView = this[R.id.bar_view]
        barView.background.setAlpha(0)
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarColor(R.color.transparent)
        immersionBar.titleBar(barView)
        immersionBar.statusBarDarkFont(true, 0.2f)
        immersionBar.init()
    }

    /**
     * Setup runs only while no request has been read, so a return to this page does not reload the
     * product.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (detailParam == null) {
            loadDetailParam()
            initViews()
        }
    }

    fun loadDetailParam() {
        detailParam = context?.getProductDetailParam()
        context?.createIcon(Ionicons.Icon.ion_ios_arrow_right, 12, getFragmentColor(R.color.y_icon_lighter))
    }

    /**
     * Views are looked up and adapters created before loadProductDetail runs, because its callback
     * uses all of them. The content starts hidden.
     */
    fun initViews() {
        showContent(false)
        textIndicator = findTextView(R.id.product_detail_textIndicator)
        colorRecycler = this[R.id.prodcut_detail_color_recycler]
        pieceRecycler = this[R.id.prodcut_detail_piece_recycler]
        emptyView = styleEmptyView(this[R.id.product_info_detail_empty])
        initToolBarAplha()
        initTopPager()
        initColorRecycler()
        initPieceList()
        initDingZhi()
        initProductDetails()
        initShippingDelivery()
        initCustomizedAndSourcing()
        initCommondity()
        loadProductDetail()
    }

    /**
     * Binds the toolbar with a white back arrow on a translucent black disc, the same look as the
     * translucent style.
     */
    override fun initToolBar(title: String, bindDelegate: Boolean, transparent: Boolean, toolbarId: Int): Toolbar? {
        toolbar = bindToolBar(title, toolbarId)
        val arrow = createActionIconWithDefaults(Ionicons.Icon.ion_ios_arrow_back, getFragmentColor(R.color.y_white), 32,
                getFragmentColor(R.color.y_translucent_black), 8, 16)
        appCompatActivity.supportActionBar?.setHomeAsUpIndicator(arrow)
        appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(bindDelegate)
        return toolbar
    }


    /**
     * Rebuilds the menu from scratch on each invalidation: the cart item uses the current alpha,
     * and the share item uses id Menu.FIRST + 1. A value of 2 is MenuItem.SHOW_AS_ACTION_ALWAYS,
     * and the share icon's background follows the same opaque and translucent rule as the back
     * arrow.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        addCartMenuItem(menu, true, alpha) { bindToolbar() }
        if (alpha == 255) {
            val shareIcon = createActionIconWithDefaults(Ionicons.Icon.ion_share, size = 32,
                    color = getFragmentColor(R.color.y_white), paddingDp = 8, roundedCornersDp = 16)
            menu.add(Menu.FIRST, Menu.FIRST + 1, 1, "").setIcon(shareIcon).setShowAsAction(2)
        } else {
            val shareIcon = createActionIconWithDefaults(Ionicons.Icon.ion_share, getFragmentColor(R.color.y_white), 32,
                    getFragmentColor(R.color.y_translucent_black), 8, 16)
            menu.add(Menu.FIRST, Menu.FIRST + 1, 1, "").setIcon(shareIcon).setShowAsAction(2)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent. The toolbar background then starts transparent, matching an
        // alpha of 0.
        rootView = LayoutInflater.from(context).inflate(R.layout.f_shop_detail, null)

        toolbar = initToolBar("", bindDelegate = true, transparent = true)
        toolbar?.background?.let {
            it.setAlpha(0)
        }


        return rootView
    }

    /**
     * When the page is shown again, the toolbar is rebound and gets the current alpha rather than
     * an alpha of 0.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && context != null) {
            toolbar = initToolBar("", bindDelegate = true, transparent = true)
            toolbar?.background?.setAlpha(alpha)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Menu.FIRST + 1 is the share item added in onCreateOptionsMenu. Other items fall
            // through to the superclass.
            Menu.FIRST + 1 -> shareProduct()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Ends the view action that startAppIndexing began, using the same URL and product name.
     */
    override fun onStop() {
        super.onStop()
        val productUrl = buildProductUrl()
        val activity = this@ShopDetailFragment.activity
        if (activity != null) {
            val function = product
            function?.also { p ->
                val userActions = FirebaseUserActions.getInstance()
                val task = userActions.end(Actions.newView(p.productName, productUrl))
                task.addOnSuccessListener(activity) { }
                task.addOnFailureListener(activity) { }
            }
        }
    }

    /**
     * Logs a product view event with the requested id. The superclass call runs only while an
     * activity is attached, and the toolbar then gets the current alpha.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        TEventShop.detail_product_count
                .addParam("productId", detailParam?.productId)
                .addParam("productId", detailParam?.productId).commit(activity)
        if (activity != null) super.onLazyInitView(savedInstanceState)
        toolbar?.background?.setAlpha(alpha)
    }


    /**
     * 跳到添加购物车界面
     */
    fun addToCart() {
        val function = product
        // When the token period is invalid, the lambda is passed so that addToCart can run again
        // afterwards, and the method stops here.
        if (isTokenPeriodInvalid({
                    addToCart()
                })) return
        // A product with no colors makes the button do nothing. A logged-in user whose selected
        // color has invalid status is silently blocked, and a logged-out user is sent to login.
        if (function != null && function.productColors.size > 0) {
            TEventShop.detail_add_to_cart.commit(activity)
            val s = ServiceLocator.getUserManager().isLoggedIn()
            if (s) {
                val selectedColorStatus = product?.productColors?.size
                if (selectedColorStatus ?: 0 > selectedColorIndex) {
                    val selectedColor = product?.productColors
                    selectedColor?.let { c ->
                        val status = c.get(selectedColorIndex)
                        if (status != null && status.colorStatus == ProductColor.getStatusInvalid()) {
                            return@addToCart
                        }
                    }
                }
                openAddCart()
            } else
                startActivity(getUserIntent(USetting.US_LOGIN))
        }
    }


    /**
     * The buy button turns to the description color for a sold-out color and uses the primary
     * button color otherwise. The context check skips this while detached.
     */
    fun updateBuyButton() {
        if (context == null) {
            return
        }
        val buyNow: View = this[R.id.product_detail_buy_now]
        if (selectedColor?.colorStatus == ProductColor.getStatusInvalid()) {
            buyNow.setBackgroundColor(ColorUtils.getColor(R.color.y_text_desc))
        } else {
            buyNow.setBackgroundColor(ColorUtils.getColor(R.color.base_btn_primary_bg))
        }
    }

    fun setSelectedColor(selectedColor: ProductColor?) {
        this.selectedColor = selectedColor
    }

    fun setToolbarAlpha(alpha: Int) {
        this.alpha = alpha
    }

    fun shareProduct() {
        // Shares only when a product is loaded and passes along the selected color.
        if (product != null) {
            TEventShop.detail_sharing.commit(context)
            TiyDynamicLinkUtils.share(this@ShopDetailFragment, product, selectedColor)
        }
    }

    fun openAddCart() {
        // The product travels through StoreHolder under the order detail key, so it has to be
        // stored before the dialog is shown. The color index is set on the fragment directly.
        val fragment = AddCartFragment()
        fragment.setSelectedColorIndex(selectedColorIndex)
        StoreHolder.instance()
                .put(AppKeys.getOrderDetailProduct(), product)
        fragment.showDialogSafely(fragmentManager, AddCartFragment::class.java.name)
    }

    fun sizeGuideClickFuns() {
        TEventShop.us_shop_detail_size_guide.commit(activity)
        // When hasSizeGuide is true, meaning there is no guide or only the general one, a
        // translated general size hint is shown. Otherwise the guide is stored for
        // SizeGuideFragment and that dialog opens.
        if (hasSizeGuide()) {
            TranslationCaches.largeCache().translateTextWithDefaults(getStringById(R.string.product_hint_general_size)) {
                showCloseDialog(it)
            }
        } else {
            StoreHolder.instance().put(AppKeys.getOrderDetailProductSizeGuide(),
                    product?.productSizeGuide)
            SizeGuideFragment().showDialogSafely(fragmentManager, SizeGuideFragment::class.java.name)
        }
    }

    /**
     * True when the product has no size guide or only the general one.
     */
    fun hasSizeGuide(): Boolean {
        // A null guide returns true straight away, and otherwise the guide's isEmpty decides the
        // result.
        val sizeGuide = product?.productSizeGuide ?: return true
        return product?.productSizeGuide?.isEmpty == true
    }


    fun getSelectedColor(): ProductColor? {
        return selectedColor
    }

    fun getCustomProperties(): MutableList<ProductProperty> {
        return customProperties
    }

    fun getProductProperties(): MutableList<ProductProperty> {
        return productProperties
    }

    fun getDeliveryProperties(): MutableList<ProductProperty> {
        return deliveryProperties
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        dismissProgress()
    }

    fun initProductSizeGuide() {
        // The size guide row is hidden under the same condition that makes sizeGuideClickFuns show
        // the general hint. The row's title view is bound only when the row is visible.
        val sizeGuide: LinearLayout = this@ShopDetailFragment[R.id.f_shop_product_detail_guide_parent]
        if (hasSizeGuide()) {
            sizeGuide.visibility = (View.GONE)
            return
        } else sizeGuide.visibility = (View.VISIBLE)
        productSizeGuideTitleView = this@ShopDetailFragment[R.id.f_shop_product_detail_guide]
        productSizeGuideTitleView.apply {
            setTitle(getStringById(R.string.product_size_guide))
            setOnClickAvoidRepeat {
                sizeGuideClickFuns()
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes three primitives in a fixed order: the index, the alpha, and then the scroll flag
        // as one byte (1 or 0). Any reader has to consume them in the same order.
        parcel.writeInt(selectedColorIndex)
        parcel.writeInt(alpha)
        parcel.writeByte((if (needsColorScroll) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        val TAG: String = ShopDetailFragment::class.java.name
        private const val REQUEST_FOR_RESULT_CART = 2
    }
}
