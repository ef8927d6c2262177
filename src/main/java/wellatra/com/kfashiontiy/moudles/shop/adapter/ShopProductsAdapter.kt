/*
 * Binds each shop-list row: a swipeable pager of the product's color images, a page counter, a tag
 * image and a price. convert builds a local color list, sometimes led by a copy of the first color
 * showing the product cover. It passes that list to an InfoColorAdapter, which makes one clickable
 * image per color, and to a PageChangeListener, which keeps the counter in step. A click reports
 * the product and that page's color through shopProductsOnClickListener. Only the five-argument
 * constructor sets that callback, so it must be used wherever pages can be clicked.
 */
package wellatra.com.kfashiontiy.moudles.shop.adapter

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.session.ServiceLocator
import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Priority
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.entry.product.ProductColor
import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.nullToEmpty
import wellatra.com.kfashiontiy.extra.formatLocalPrice
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.utils.ProductImageUrls
import java.util.TimeZone

/**
 * Description :   商品列表适配器
 */
class ShopProductsAdapter : CommonAdapter<Product> {
    constructor(context: Context?, layoutId: Int, datas: MutableList<Product>) : super(context, layoutId, datas) {
        this.context = context
    }

    /**
     * Also sets the base adapter's mContext, which the tag loader in convert uses, and the click
     * callback that every pager page calls.
     */
    constructor(context: Context?, layoutId: Int, datas: MutableList<Product>, fragment: BaseFragment, shopProductsOnClickListener: (Product, ProductColor) -> Unit) : this(context, layoutId, datas) {
        this.mContext = context;
        this.shopProductsOnClickListener = shopProductsOnClickListener
        ServiceLocator.getUserManager().getUserInfo()
    }

    val context: Context?;
    /**
     * The side of each square pager is half the screen width minus a third of 10dp in pixels, in
     * integer math. For example, a 1080-pixel screen where 10dp is 30 pixels gives 540 - 10 = 530.
     */
    private val itemWidth = ScreenUtils.getScreenWidth() / 2 - SizeUtils.dp2px(10f) / 3
    /**
     * Every bound ViewPager gets its own copy of these params, so all items get the same size, and
     * ConstraintLayout keeps each child's layout state in that child's own params.
     */
    private val layoutParams = ConstraintLayout.LayoutParams(itemWidth, itemWidth)

    lateinit var shopProductsOnClickListener: (Product, ProductColor) -> Unit

    /**
     * Ids are adapter positions, so an item's id changes when items are inserted or removed before
     * it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun convert(holder: ViewHolder, item: Product, position: Int) {
        val priceTv = holder.getView<TextView>(R.id.shop_list_price)
        val tagImage: ImageView = holder.getView(R.id.fragment_shop_list_tag)
        val viewPager: ViewPager = holder.getView(R.id.shop_list_try_viewpager)
        val textIndicator: TextView = holder.getView(R.id.shop_list_textIndicator)

        // A copy of item.productColors, so the insertions below leave the product itself unchanged.
        var productColorList = item.productColors.toMutableList()

        //默认颜色挑选
        val filter = item.productColors?.filter { c -> c.isDefault == true }
        // The first color flagged isDefault, or null when no color is flagged.
        var defaultProductColor = if (filter == null || filter.size <= 0) null else filter.get(0)
        val productShowImg = item.productShowImg
        //商品封面加入商品颜色列表
        if (!productShowImg?.url.isNullOrEmpty()) {
            if (defaultProductColor == null) {
                val defaultColor = item.productColors[0].clone()
                defaultColor.colorMainImg = item.productShowImg
                productColorList.add(0, defaultColor)
            } else {
                //封面与默认颜色主图不同，需添加
                if (!item.productShowImg?.url.equals(defaultProductColor.colorMainImg?.url)) {
                    var defaultColor = item.productColors[0].clone()
                    defaultColor.colorMainImg = item.productShowImg
                    productColorList.add(0, defaultColor)
                }
            }
        }

        viewPager.layoutParams = ConstraintLayout.LayoutParams(layoutParams)
        viewPager.adapter = InfoColorAdapter(productColorList, position, item)
        viewPager.offscreenPageLimit = 1
        // Zero or one page needs no counter; INVISIBLE keeps its space in the layout.
        textIndicator.visibility = if (productColorList.size <= 1) View.INVISIBLE else View.VISIBLE
        textIndicator.text = "1/ ${productColorList.size}"
        // Row views are reused, so listeners from an earlier product are removed first; otherwise
        // they would keep writing that product's count into this counter.
        viewPager.clearOnPageChangeListeners()
        viewPager.addOnPageChangeListener(PageChangeListener(textIndicator, productColorList))

        //商品标签：有标签时显示第一个标签，否则三天内的新品显示新品标签
        if (item.productTags.size > 0) {
            // The first tag wins, and the 72-hour new mark applies only when there are no tags.
            // The transparent fallback clears an image left in a reused row.
            ImageLoader.with(mContext).load(item.productTags[0].tagImgUrl).priority(Priority.LOW).into(tagImage)
        } else if (isNewProduct(item)) {
            tagImage.setImageResource(R.mipmap.shop_list_tag_new)
        } else {
            tagImage.setImageResource(R.color.transparent)
        }

        //有颜色时显示价格
        if (productColorList.size > 0) {
            priceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            priceTv.text = formatPrice(item)
        }
    }

    /**
     * Turns the zero-based selected page into a one-based counter: selecting page 2 of four colors
     * shows "3/ 4".
     */
    class PageChangeListener(val textIndicator: TextView, val colors: MutableList<ProductColor>) : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            var nextIndex = position + 1
            textIndicator.text = "${nextIndex}/ ${colors.size}"
        }

    }

    /**
     * 有最低价时显示“最低价 - 当前价”区间；最低价与当前价相同时只显示该价格
     */
    private fun formatPrice(product: Product): String {
        val cPriceStr = context?.formatLocalPrice(product.currentPrice);
        var priceTv: String? = cPriceStr;

        // A minPrice of zero or less means no range. For example, minPrice 10 and currentPrice 15
        // give formatted "10 - 15", while 15 and 15 give one formatted 15.
        if (product.minPrice > 0) {
            priceTv = if (product.minPrice == product.currentPrice) {
                context?.formatLocalPrice(product.minPrice);
            } else {
                context?.formatLocalPrice(product.minPrice).plus(" - ").plus(cPriceStr);
            }
        }

        return nullToEmpty(priceTv);
    }

    /**
     * The raw offset of the default time zone, which by TimeZone's contract leaves daylight saving
     * out.
     */
    private fun getTimeZoneOffset(): Int {
        val local = TimeZone.getDefault();

        val offset = local.getRawOffset();

        return offset
    }

    //72小时
    private fun isNewProduct(product: Product): Boolean {
        //前三天为新
        val offset = getTimeZoneOffset()
        // The local offset moves the publish time later, which lengthens the window. With +8 hours
        // (28,800,000 ms), a product counts as new until 80 hours after publishTimeStamp.
        val publishTime = product.publishTimeStamp + offset;
        return System.currentTimeMillis() - publishTime <= 72 * 60 * 60 * 1000L;
    }

    fun onUserInfoChanged(info: UserInfo?) {
    }


    /**
     * Each page is a full-size, center-cropped ImageView, and that view is also the page key, so
     * isViewFromObject compares identity and destroyItem removes the same view.
     */
    inner class InfoColorAdapter(private val colors: MutableList<ProductColor>, position: Int, private val product: Product) : PagerAdapter() {

        override fun getCount(): Int {
            return colors.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`;
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var productColor = colors.get(position)

            val newImageView = ImageView(context);
            newImageView.scaleType = ImageView.ScaleType.CENTER_CROP;
            newImageView.cropToPadding = true;
            newImageView.layoutParams = (ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            context?.apply {

                // Loads the color's large image URL at low priority and skips the memory cache.
                ImageLoader.with(applicationContext).load(productColor.colorMainImg?.let { ProductImageUrls.getLargeImageUrl(it) }).placeholder(R.mipmap.base_default_100_white).skipMemoryCache(true).priority(Priority.LOW)
                        .into(newImageView);
            }
            container.addView(newImageView)

            // Reports the product with this page's color, so the caller knows which image was
            // tapped.
            newImageView.setOnClickAvoidRepeat {
                shopProductsOnClickListener.invoke(product, productColor)
            };
            return newImageView;
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View);
        }
    }

}
