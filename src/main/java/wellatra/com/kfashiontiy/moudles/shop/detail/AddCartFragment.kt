/*
 * Shows a bottom dialog where the user enters quantities per size for each color of one product
 * and sends them all to the cart in one request. The product is read from StoreHolder when the
 * view is created. The color row sets currentInfoColor, and the size list is refilled from that
 * color each time it changes. Quantities are stored and read through ServiceLocator.getServiceI()
 * by product, color and size rather than in this dialog, so entries made for one color survive
 * switching to another. checkQty recomputes the tier price and minimum-order hint after each
 * quantity change, and the buy button gathers every nonzero quantity across all colors.
 */
package wellatra.com.kfashiontiy.moudles.shop.detail

import wellatra.com.kfashiontiy.moudles.base.applyDefaultOptions
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.ixlenor.falibrary.analysis.TEventShop
import com.ixlenor.falibrary.entry.cart.KCartItem
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.entry.product.ProductColor
import com.ixlenor.falibrary.entry.product.ProductSize
import com.ixlenor.falibrary.web.api.CartRequests
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.cart2.CartSubmitRequest
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import app.session.AppKeys
import app.session.ServiceLocator
import app.session.StoreHolder
import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.setOnGroupClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.formatLocalPrice
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.getFormattedString
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.extra.showTranslatedLongToast
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.showProgress
import wellatra.com.kfashiontiy.extra.showDialogSafely
import wellatra.com.kfashiontiy.extra.createFragmentDialog
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.moudles.base.BaseDialogFragment
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopDetailFragment
import wellatra.com.kfashiontiy.moudles.shop.widgets.ShopQtyView
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.ProductImageUrls
import wellatra.com.kfashiontiy.widgets.recyclerview.MaxHeightRecyclerView

/**
 * Dialog whose views are all bound in onCreateView. The lateinit fields are usable only after
 * initViews runs, and currentInfoColor only after loadProduct finds a color at selectedColorIndex.
 */
class AddCartFragment : BaseDialogFragment() {

    /**
     * Index into product.productColors of the highlighted color. Callers may set it through
     * setSelectedColorIndex before the view is created, and the color adapter rewrites it whenever
     * it binds the row that matches currentInfoColor.
     */
    private var selectedColorIndex = 0

    private var product: Product? = null
    /**
     * Assigned only by loadProduct and by the color click handler, and it must be set before
     * updateSizeList and checkQty run.
     */
    private lateinit var currentInfoColor: ProductColor
    private lateinit var colorRecycler: RecyclerView
    private lateinit var sizeNumberRecycler: MaxHeightRecyclerView
    private lateinit var closeImgView: ImageView
    private lateinit var sizeGuideView: TextView

    /**
     * Backing list handed to the size adapter, so refreshColorInfo can clear and refill it in
     * place and then only notify that adapter.
     */
    private val sizes = mutableListOf<ProductSize>()
    private lateinit var sizeAdapter: ProductCartSizeAdapter

    /**
     * Used once from initViews to fill sizes and build a fresh adapter and layout manager. Later
     * color switches go through refreshColorInfo, which reuses this adapter. Also translates the
     * color name label.
     */
    private fun updateSizeList() {
        sizes.clear()
        // sold-out colors show no sizes
        if (currentInfoColor.colorStatus != ProductColor.getStatusInvalid())
            sizes.addAll(currentInfoColor.colorSizes)
        sizeAdapter = ProductCartSizeAdapter(
            activity,
            R.layout.f_shop_add_cart_size_item,
            sizes
        )
        sizeNumberRecycler.layoutManager = LinearLayoutManager(activity)
        sizeNumberRecycler.adapter = sizeAdapter
        val translator = TranslationCaches.TranslatorHolder.getTranslator()
        val colorNameView = mContentView.findViewById<TextView>(R.id.add_cart_color_name)
        translator.translateView(colorNameView, currentInfoColor.colorName)
    }

    /**
     * Binds the product's colors into a horizontal row. The adapter receives
     * product?.productColors directly, so a null product passes a null list.
     */
    private fun initColorList() {
        colorRecycler.isNestedScrollingEnabled = false
        val colorAdapter = ProductColorInfoAdapter(
            activity,
            R.layout.f_shop_detail_color_item,
            product?.productColors
        )
        val colorRecyclerViewLayoutManager =
            ShopDetailFragment.ColorRecyclerViewLayoutManager(activity)
        colorRecyclerViewLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        colorRecycler.layoutManager = colorRecyclerViewLayoutManager
        colorRecycler.adapter = colorAdapter
    }

    /**
     * Same filtering as updateSizeList, but it keeps the existing adapter, which works because
     * sizes is the very list that adapter holds.
     */
    private fun refreshColorInfo() {
        sizes.clear()
        // sold-out colors show no sizes
        if (currentInfoColor.colorStatus != ProductColor.getStatusInvalid())
            sizes.addAll(currentInfoColor.colorSizes)
        sizeAdapter.notifyDataSetChanged()
        val colorNameText = mContentView.findViewById<TextView>(R.id.add_cart_color_name)
        TranslationCaches.TranslatorHolder.getTranslator().translateView(colorNameText, currentInfoColor.colorName)
    }

    /**
     * Reads the total quantity across all colors and sizes from the service and updates the hint,
     * count and price labels. A total below productMinOrder shows the minimum-order text with the
     * minimum number. Otherwise it shows the formatted total and clears the count label.
     */
    fun checkQty() {
        val qtyTv = mContentView.findViewById<TextView>(R.id.add_cart_qty_des)
        val qtyCountTv = mContentView.findViewById<TextView>(R.id.add_cart_qty_count)
        val totalCount = ServiceLocator.getServiceI().getProductQty(product)
        // price of the highest tier reached by the selected quantity
        var prices = 0.0
        product?.run {
            // Keeps the last tier whose minQuantity the total reaches, so the result assumes
            // productPrices is ordered by ascending minQuantity. With tiers (1, 5.0) and (10,
            // 4.0), a total of 12 gives 4.0 and a total of 3 gives 5.0.
            productPrices.forEach {
                if (totalCount >= it.minQuantity) {
                    prices = it.price
                }
            }
            if (totalCount < productMinOrder) {
                TranslationCaches.TranslatorHolder.getTranslator()
                    .translateView(qtyTv, getStringById(this@AddCartFragment, R.string.cart_min_order))
                qtyTv.setTextColor(activity.resolveColor(R.color.y_text_desc))
                qtyCountTv.text = productMinOrder.toString()
                qtyCountTv.setTextColor(activity.resolveColor(R.color.y_text_normal))
            } else {
                TranslationCaches.TranslatorHolder.getTranslator()
                    .translateView(qtyTv, getFormattedString(this@AddCartFragment, R.string.order_details_product_qty, totalCount))
                qtyTv.setTextColor(activity.resolveColor(R.color.y_text_normal))
                qtyCountTv.text = ""
            }
            val pieceTv = mContentView.findViewById<TextView>(R.id.add_cart_info)
            // The price label is set inside the translation callback, so it appears only after
            // priceUnitName is translated. A price of 0.0, meaning no tier was reached, leaves the
            // label empty.
            TranslationCaches.TranslatorHolder.getTranslator().translateText(priceUnitName, listener = {
                pieceTv.text = if (prices == 0.0) "" else "( ${this@AddCartFragment.context?.formatLocalPrice(prices)} / $it )"
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Inflated without a parent, so the inflater applies no layout params from the parent to
        // the root of f_shop_detail_add_cart.
        val v = inflater.inflate(R.layout.f_shop_detail_add_cart, null)
        mContentView = v

        // Must run before initViews, because initViews builds both lists from product and
        // currentInfoColor.
        loadProduct()

        initViews()

        applyBottomStyle()

        // Dismisses with state loss allowed, so the dialog can close even after the host has saved
        // its state.
        mContentView.findViewById<View>(R.id.match_view).setOnClickAvoidRepeat {
            dismissAllowingStateLoss()
        }
        return mContentView
    }

    /**
     * Selects the color at selectedColorIndex only when that index is in range. With three colors
     * and an index of 3, currentInfoColor stays unassigned.
     */
    fun loadProduct() {
        product = StoreHolder.instance().get(AppKeys.orderDetailProduct, null)
        if (product != null && selectedColorIndex < product?.productColors?.size ?: 0) {
            currentInfoColor = product?.productColors?.get(selectedColorIndex)!!
        }
    }

    fun initViews() {
        mContentView.background = ColorDrawable(Color.TRANSPARENT)
        colorRecycler = mContentView.findViewById(R.id.add_cart_color_recycler)
        sizeNumberRecycler = mContentView.findViewById(R.id.add_cart_size_number_recycler)
        val buyNowBtn = mContentView.findViewById<AppCompatButton>(R.id.product_detail_buy_now)
        buyNowBtn.setBackgroundColor(ColorUtils.getColor(R.color.base_btn_primary_bg))
        // Caps the size list at 70% of the screen height, truncated to Int; 2000 gives 1400.
        val i = ScreenUtils.getScreenHeight() * 0.7
        sizeNumberRecycler.setMaxHeight(i.toInt())
        closeImgView = mContentView.findViewById(R.id.add_cart_close)
        // The close icon is drawn only while the fragment has a context.
        context?.let {
            closeImgView.setImageDrawable(activity?.createIconDrawable(Ionicons.Icon.ion_android_close, 12, ContextCompat.getColor(it, R.color.y_icon_lighter)))
        }

        closeImgView.setOnClickAvoidRepeat { dismiss() }
        sizeGuideView = mContentView.findViewById(R.id.add_cart_size_guide)
        sizeGuideView.text = getStringById(this, R.string.product_size_guide)
        // setCompoundDrawables uses the bounds already set on the drawable and does not set them
        // itself.
        mContentView.findViewById<TextView>(R.id.add_cart_size_guide).setCompoundDrawables(
            null,
            null,
            activity.createIcon(
                Ionicons.Icon.ion_ios_arrow_right,
                10,
                activity.resolveColor(R.color.y_icon_lighter)
            ),
            null
        )
        // Logs an analytics event and then takes one of two paths. When productSizeGuide is
        // non-null and isEmpty is true, a translated confirm dialog offers to open the size chart
        // page in BrowserActivity. Otherwise the guide is stored under
        // AppKeys.orderDetailProductSizeGuide before SizeGuideFragment is shown.
        mContentView.findViewById<View>(R.id.add_cart_size_guide).setOnClickAvoidRepeat {
            TEventShop.us_shop_detail_size_guide.commit(activity)
            product?.run {
                if (productSizeGuide != null && productSizeGuide!!.isEmpty) {
                    TranslationCaches.TranslatorHolder.getTranslator().translateText(getStringById(this@AddCartFragment, R.string.cart_hint_add_cart_not_allow), listener = {
                        if (it == null) {
                            // A null translation means no dialog is shown.
                            return@translateText
                        }
                        val hintTip = this@AddCartFragment.createFragmentDialog(
                            "", it,
                            getStringById(this@AddCartFragment, R.string.y_cancel),
                            getStringById(this@AddCartFragment, R.string.y_ok), { _ ->
                                startActivityForResult(
                                    BrowserActivity.createIntentFromId(
                                        this@AddCartFragment.activity,
                                        R.string.bar_title_browser_size_guide,
                                        "https://docs.store.example/business/size-chart-guide"
                                    ), 9527)
                            })
                        hintTip?.show()
                    })
                    // Returns as soon as the translation starts, before the dialog appears, so
                    // this case never reaches SizeGuideFragment.
                    return@setOnClickAvoidRepeat
                }

                StoreHolder.instance().put(AppKeys.orderDetailProductSizeGuide, productSizeGuide)
                SizeGuideFragment().showDialogSafely(fragmentManager, SizeGuideFragment::class.java.name)
            }
        }

        // Order matters here: the color row and the size list both need currentInfoColor, and
        // checkQty fills labels inside mContentView.
        initColorList()
        updateSizeList()
        checkQty()
        // Walks every size of every color, not only the color on screen, so quantities entered
        // before switching colors are submitted too. Sold-out colors are walked as well, even
        // though the size list hides their sizes.
        buyNowBtn.setOnClickAvoidRepeat {
            val items = mutableListOf<KCartItem>()
            var allCount = 0
            product?.run {
                productColors?.forEach { productColor ->
                    productColor.colorSizes.forEach { productSize ->
                        val qty = ServiceLocator.getServiceI().getItemQty(product, productColor, productSize)
                        // allCount also adds quantities of zero, which do not change it. Only
                        // nonzero entries become a KCartItem, each with an empty cartItemId.
                        allCount += qty
                        if (qty != 0) {
                            val item = KCartItem()
                            item.cartItemId = ""
                            item.colorName = productColor.colorName
                            item.colorCode = productColor.colorCode
                            item.colorQty = qty
                            item.colorSize = productSize.sizeName
                            item.colorSizeCode = productSize.sizeCode
                            item.colorSizeStock = productSize.stock
                            items.add(item)
                        }
                    }
                }
            }
            product?.run {
                // With productMinOrder 6 and quantities of 2 and 3, allCount is 5, so a toast is
                // shown and nothing is sent. A null product skips both run blocks and sends
                // nothing.
                if (allCount < productMinOrder) {
                    showTranslatedToast(getStringById(this@AddCartFragment, R.string.toast_add_cart_not_up_min))
                    return@setOnClickAvoidRepeat
                }

                CartSubmitRequest().let { req ->
                    req.withParams(items, productId)
                    webAddToCart(req)
                }
            }
        }
    }

    /**
     * After the token check passes, shows a progress dialog and sends the request from the
     * activity. On success the dialog closes, the product's entries are removed from the service
     * and a success toast is shown. Any other response goes to checkErrorResponse. The progress
     * dialog is dismissed in both cases.
     */
    fun webAddToCart(request: CartSubmitRequest) {
        // retried once the token has been refreshed
        if (isTokenPeriodInvalid { webAddToCart(request) }) return
        val loading = showProgress(false)
        activity?.let {
            CartRequests.addToCart(it, request, object : ResultCallback<BaseResponse<*>> {

                override fun onResult(r: BaseResponse<*>) {
                    loading?.dismiss()
                    if (r.success) {
                        dismiss()
                        ServiceLocator.getServiceI().removeProduct(product?.productId)
                        showTranslatedLongToast(getStringById(this@AddCartFragment, R.string.y_save_success))
                    } else {
                        checkErrorResponse(r)
                    }
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The setter affects which color loadProduct picks only if it is called before the view is
     * created.
     */
    fun getSelectedColorIndex() = selectedColorIndex

    fun setSelectedColorIndex(selectedColorIndex: Int) {
        this.selectedColorIndex = selectedColorIndex
    }

    /**
     * Inner class, so it can read product and currentInfoColor at bind time. Each row's starting
     * quantity comes from the service for the color that is current when the row is bound.
     */
    inner class ProductCartSizeAdapter(
        context: Context?,
        layoutResId: Int,
        datas: MutableList<ProductSize>
    ) : CommonAdapter<ProductSize>(context, layoutResId, datas) {

        override fun convert(holder: ViewHolder, colorSize: ProductSize, position: Int) {
            val sizeNameTV = holder.getView<TextView>(R.id.add_cart_item_size)
            TranslationCaches.TranslatorHolder.getTranslator().translateView(sizeNameTV, colorSize.sizeName)

            val stock = colorSize.stock
            val stockTV = holder.getView<View>(R.id.add_cart_item_stock) as TextView
            updateStockText(stock, stockTV)

            val qtyTV = holder.getView<View>(R.id.add_cart_item_qty) as ShopQtyView
            val cur = ServiceLocator.getServiceI().getItemQty(product, currentInfoColor, colorSize)
            // Each change writes the new quantity to the service for this product, color and size,
            // and checkQty then recomputes the totals. The callback reads currentInfoColor when it
            // fires, not when the row was bound.
            qtyTV.setData(cur, stock, 1, qtyChanged = {
                val p = product
                p?.run {
                    ServiceLocator.getServiceI().updateItem(p, currentInfoColor, colorSize, it)
                    checkQty()
                }
            })
        }

        /**
         * Three cases. Stock of 0 or less shows the out-of-stock text, stock above 100 shows the
         * in-sale text without a number, and 1 to 100 shows the formatted count. So 40 shows its
         * number and 101 does not.
         */
        private fun updateStockText(stock: Int, stockTV: TextView) {
            var name = getFormattedString(this@AddCartFragment, R.string.cart_detail_color_state_stock, stock)
            var color = context.resolveColor(R.color.y_text_primary)
            when {
                stock <= 0 -> {
                    name = getStringById(this@AddCartFragment, R.string.cart_out_stock)
                    color = context.resolveColor(R.color.y_text_desc)
                }
                stock > 100 -> {
                    name = getStringById(this@AddCartFragment, R.string.cart_in_sale)
                    color = context.resolveColor(R.color.y_text_normal)
                }
            }
            stockTV.setTextColor(color)
            TranslationCaches.TranslatorHolder.getTranslator().translateView(stockTV, name)
        }
    }

    /**
     * Highlights the color whose colorCode equals currentInfoColor's and shows the sold-out
     * overlay on colors whose status is invalid.
     */
    inner class ProductColorInfoAdapter(
        context: Context?, layoutResId: Int, data: List<ProductColor>?
    ) : CommonAdapter<ProductColor>(context, layoutResId, data) {

        override fun convert(holder: ViewHolder, productInfoColor: ProductColor, position: Int) {
            val relativeLayout: View = holder.getView(R.id.product_detail_color_item_rl)
            ImageLoader.with(this@AddCartFragment)
                .load(
                    productInfoColor.colorIcon?.let { ProductImageUrls.getThumbnailUrl(it) }
                )
                .placeholder(R.mipmap.base_default_100)
                .applyDefaultOptions()
                .into(holder.getView<ImageView>(R.id.product_detail_color_item_img))

            val soldOutView: View = holder.getView(R.id.product_detail_color_item_sold_out_rl)
            soldOutView.setVisibility(if (productInfoColor.colorStatus == ProductColor.getStatusInvalid()) View.VISIBLE else View.GONE)

            if (productInfoColor.colorCode == currentInfoColor.colorCode) {
                // Binding rewrites selectedColorIndex, so the index follows currentInfoColor even
                // if a different index was set earlier.
                selectedColorIndex = position
                relativeLayout.setBackgroundResource(R.drawable.shop_detail_imgview_border_selected)
            } else {
                relativeLayout.setBackgroundColor(Color.TRANSPARENT)
            }
            holder.getView<RelativeLayout>(R.id.product_detail_color_item_rl).setOnGroupClickAvoidRepeat {
                // Tapping the color that is already selected does nothing. Otherwise the tapped
                // color becomes current, every row rebinds to move the highlight, the row scrolls,
                // and the size list is refilled.
                if (selectedColorIndex != position) {
                    selectedColorIndex = position
                    val p = product
                    if (p != null) {
                        currentInfoColor = p.productColors[position]
                    }
                    notifyDataSetChanged()
                    // keep up to two colors visible before the selected one
                    val scrollPos = if (selectedColorIndex - 2 > 0) {
                        selectedColorIndex - 2
                    } else 0
                    val layoutManager = colorRecycler.layoutManager as LinearLayoutManager
                    // Selecting index 5 scrolls to index 3 with an offset of minus a tenth of the
                    // content width. At 1080 px that is -108, so item 3 starts partly past the
                    // left edge. Indices 0 to 2 scroll to 0 with no offset.
                    val distance = if (scrollPos == 0) {
                        0
                    } else {
                        -mContentView.width / 10
                    }
                    layoutManager.scrollToPositionWithOffset(scrollPos, distance)
                    // Runs after scrolling and reuses the size adapter, because sizes is the list
                    // that adapter holds.
                    refreshColorInfo()
                }
            }
        }
    }
}
