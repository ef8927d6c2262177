/*
 * A shop filter bar that shows a related label, a sort-by label and a filters label, with a count
 * badge, and drops a sort menu down from itself. Construction inflates the layout into this view,
 * builds the icons and sets each label as text followed by an icon, passing the related and
 * sort-by texts through the large translation cache first. Tapping sort-by creates a
 * ListPopupWindow on first use and then toggles it. Picking a row stores that sort and hands it to
 * the callback from setOnSortListener.
 */
package wellatra.com.kfashiontiy.moudles.shop.filter

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.ListPopupWindow

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.SizeUtils
import com.ixlenor.falibrary.entry.product.ProductSort
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeDp

import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.getStringOrEmpty
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

class FilterSectionView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Must be set through setOnSortListener before the user picks a sort, or the lateinit access
     * throws.
     */
    lateinit var sortClick: (ProductSort) -> Unit
    lateinit var sortByTV: TextView
    lateinit var relatedTv: TextView
    lateinit var filterTV: TextView
    lateinit var filterBadge: TextView
    private var arrowDrawable: Drawable? = null
    private var filterDrawable: Drawable? = null
    private lateinit var context: Context
    private var selectedSort: ProductSort? = null
    private var popup: ListPopupWindow? = null
    /**
     * One instance is reused by every setFilterBadge call, and its rules pin the badge to the
     * vertical center of the right edge. RelativeLayout rules only take effect when the badge sits
     * in a RelativeLayout.
     */
    private lateinit var badgeParams: RelativeLayout.LayoutParams

    /**
     * This runs before the sorts initializer below, so initViews must not touch sorts. The popup
     * and its adapter, which read sorts, are only built later on the first tap.
     */
    init {
        initViews(context);
    }

    private val sorts = listOf(
            ProductSort.ProductSortDefault,
            ProductSort.ProductSortPriceUp,
            ProductSort.ProductSortPriceDown
    )

    private fun initViews(context: Context) {
        this.context = context
        badgeParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        badgeParams.addRule(RelativeLayout.CENTER_VERTICAL)
        badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        // This one drawable is appended after both the sort-by and related titles.
        arrowDrawable = IconicsDrawable(context, Ionicons.Icon.ion_ios_arrow_down).apply {
            // small arrow icon in the normal text color
            apply {
                sizeDp = 10
                colorInt = ColorUtils.getColor(R.color.y_text_normal)
            }
        }
        filterDrawable = resources.getDrawable(R.mipmap.shop_filter, null)
        val contentView = LayoutInflater.from(this.context).inflate(R.layout.shop_filters_section, this)
        relatedTv = contentView.findViewById(R.id.shop_filter_section_related)
        sortByTV = contentView.findViewById(R.id.shop_filter_section_sort)
        filterTV = contentView.findViewById(R.id.shop_filter_section_filter)
        filterBadge = contentView.findViewById(R.id.shop_filter_section_filter_badge)
        // A null translation is ignored, so the related label keeps its layout text.
        TranslationCaches.largeCache.translateText(StringUtils.getString(R.string.index_title_related)) {
            it?.let { show ->
                setRelatedTitle(show)
            }
        }
        setSortByTitle(getStringOrEmpty(context, R.string.product_sort_by))
        // Unlike the other two titles, the filters title is not translated.
        setFiltersTitle(getStringOrEmpty(context, R.string.product_filter))
        sortByTV.setOnClickListener { togglePopup() }
    }

    private fun createPopup() {
        popup = ListPopupWindow(context, null, R.attr.listPopupWindowStyle)
        popup?.setAdapter(SortAdapter(R.layout.shop_filter_menu_item))
        popup?.anchorView = this@FilterSectionView
        popup?.isModal = true
        // The adapter renders sorts in order, so a row position indexes the same list directly.
        popup?.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
            selectedSort = sorts[position]
            sortClick.invoke(selectedSort ?: ProductSort.ProductSortDefault)
            popup?.dismiss()

        })
    }

    fun setOnSortListener(sortClick: (ProductSort) -> Unit) {
        this.sortClick = sortClick
    }

    private fun setSortByTitle(title: String) {

        // A null translation still produces a label, showing just the gap and the arrow.
        TranslationCaches.largeCache.translateText(title) { translated ->

            arrowDrawable?.let {
                SpanUtils.with(sortByTV).apply {
                    append(translated ?: "")
                    appendSpace(16)
                    appendImage(it, 1)
                    create()
                }
            }
        }


    }

    private fun setFiltersTitle(title: String) {

        filterDrawable?.let {
            SpanUtils.with(filterTV).apply {
                append(title)
                appendSpace(16)
                appendImage(it, 1)
                create()
            }
        }

    }

    /**
     * Each value is in dp and is converted to pixels for all three labels, with 8 dp as the
     * default for every side. The badge gets no padding, and the view itself is returned so calls
     * can be chained.
     */
    fun setTextPadding(left: Float = 8f, right: Float = 8f, top: Float = 8f, bottom: Float = 8f): FilterSectionView {
        relatedTv.setPadding(SizeUtils.dp2px(left), SizeUtils.dp2px(top), SizeUtils.dp2px(right), SizeUtils.dp2px(bottom))
        sortByTV.setPadding(SizeUtils.dp2px(left), SizeUtils.dp2px(top), SizeUtils.dp2px(right), SizeUtils.dp2px(bottom))
        filterTV.setPadding(SizeUtils.dp2px(left), SizeUtils.dp2px(top), SizeUtils.dp2px(right), SizeUtils.dp2px(bottom))
        return this;
    }

    private fun setRelatedTitle(title: String) {
        arrowDrawable?.let {
            SpanUtils.with(relatedTv).apply {
                append(title)
                appendSpace(16)
                appendImage(it, 1)
                create()
            }
        }
    }

    fun setFilterBadge(num: Int) {
        // The margin follows relatedTv's visibility at call time, so call this again after
        // showRelated or hideRelated to reposition the badge.
        if (relatedTv.visibility == VISIBLE) {
            badgeParams.setMargins(0, 0, SizeUtils.dp2px(16f), 0)
        } else {
            badgeParams.setMargins(0, 0, SizeUtils.dp2px(32f), 0)
        }
        filterBadge.layoutParams = badgeParams
        // Example: 0 hides the badge, 5 shows "5", and 12 shows "9+". A negative count stays
        // visible with its own text.
        filterBadge.visibility = if (num == 0) GONE else VISIBLE
        if (num > 9) {
            filterBadge.text = "9+"
        } else {
            filterBadge.text = "$num"
        }
    }

    /**
     * The first call builds the popup, and every call shows it when hidden or dismisses it when
     * shown.
     */
    private fun togglePopup() {
        if (popup == null) {
            createPopup()
        }
        if (popup?.isShowing == true) {
            popup?.dismiss()
        } else {
            popup?.show()
        }

    }

    fun dismissPopup() {
        popup?.dismiss()
    }

    /**
     * Returns false when the popup was never created.
     */
    fun isPopupShowing() = popup?.isShowing ?: false

    fun showRelated() {
        relatedTv.visibility = View.VISIBLE
    }

    fun hideRelated() {
        relatedTv.visibility = View.GONE
    }

    fun show() {
        this.visibility = View.VISIBLE
    }

    fun hide() {
        this.visibility = View.GONE
    }

    /**
     * This is an inner class so it can read the view's context and the sorts list. getView
     * inflates a new row on every call without reusing convertView. Each row's text is the sort's
     * convertToStr title, applied through translateView.
     */
    inner class SortAdapter(private val layoutRes: Int) : ArrayAdapter<ProductSort>(context, layoutRes, sorts) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val title: String = sorts[position].convertToStr(context)
            return (LayoutInflater.from(context).inflate(layoutRes, parent, false) as TextView).also {
                TranslationCaches.largeCache.translateView(it, title)
            }
        }
    }
}
