/*
 * Shows a full-screen, right-side filter panel over an activity, where each facet group is an
 * expandable row and each child value can be ticked. show() takes the caller's facet groups as the
 * source and marks their isChecked flags from a prior selection. It then inflates and wires every
 * view in a fixed order. Each tick changes the flags on the source objects, and the selection list
 * is then rebuilt from those flags, one entry per group, so the header summaries and the Apply
 * callback read the same list. Showing dims the activity window, and dismissing restores it.
 */
package wellatra.com.kfashiontiy.moudles.shop.filter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.badoo.mobile.util.WeakHandler
import com.blankj.utilcode.util.ColorUtils
import com.ixlenor.falibrary.entry.product.ProductFacetChild
import com.ixlenor.falibrary.entry.product.ProductFacetItem
import com.ixlenor.falibrary.entry.product.ProductFacets
import com.ixlenor.fawholesale.R
import com.gyf.immersionbar.ImmersionBar
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons

import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

@SuppressLint("InflateParams")
class FiltersPopupWindow : PopupWindow() {
    /**
     * Null until show() is called; the icons, inflation, status-bar height and window dimming all
     * read it.
     */
    private var activity : Activity? = null
    private lateinit var filterExpandableView : ExpandableListView
    private var arrowRightDrawable : Drawable? = null
    private var arrowDownDrawable : Drawable? = null
    private var checkDrawable : IconicsDrawable? = null
    private var selectedCount : Int = 0
    /**
     * Must be set, directly or through setApplyListener, before Apply is tapped, because it is
     * read without a check.
     */
    lateinit var clickApplyListener : OnApplyListener
    /**
     * Holds the caller's list itself, so the isChecked flags changed here show on the caller's
     * objects.
     */
    private var sourceFilters : List<ProductFacets> = mutableListOf()
    /**
     * After a rebuild this stays index-aligned with sourceFilters: entry i holds the ticked
     * children of group i.
     */
    private var selectedFacets : MutableList<ProductFacets> = mutableListOf()
    private var  handler: WeakHandler? = null

    /**
     * 数据源
     */
    fun show(mActivity: Activity, sourceFilters: List<ProductFacets>,
             selectedFacets: List<ProductFacets>) {
        // Syncing runs before initViews, so the adapter's first pass already sees the restored
        // flags.
        activity = mActivity
        this.sourceFilters = sourceFilters
        this.selectedFacets.clear()
        this.selectedFacets.addAll(selectedFacets)
        syncCheckedState()
        initViews()
    }

    /**
     * 同步选中的数据
     */
    private fun syncCheckedState() {
        // With no earlier selection there is nothing to mark, so the flags are left as they
        // arrived.
        if (selectedFacets.isEmpty()) {
            return
        }
        selectedCount = 0
        // The prior selection is matched to the source by position, so group i of selectedFacets
        // is compared only with group i of sourceFilters.
        for (index in selectedFacets.indices) {
            val selectFacet = selectedFacets[index]
            if (selectFacet.facets.isEmpty()) {
                continue
            }
            for (selectAttr in selectFacet.facets) {
                // The count grows once per selected value, whether or not a source value matches
                // it.
                selectedCount++
                // 同步该组中与选中值匹配的属性
                val sourceIterator = sourceFilters[index].facets.iterator()
                while (sourceIterator.hasNext()) {
                    val sourceAttr = sourceIterator.next()
                    // && binds tighter than ||, so a value-type 1 child matches on value and a
                    // value-type 2 child matches on startValue. For example, a type 2 child with
                    // startValue 10 is ticked by a selected child whose startValue is 10, whatever
                    // their value fields hold.
                    if (sourceAttr.valueType == 1
                            &&sourceAttr.value == selectAttr.value ||
                            (sourceAttr.valueType == 2
                                    && sourceAttr.startValue == selectAttr.startValue)) {
                        // This pass only turns flags on.
                        sourceAttr.isChecked = true
                    }
                }
            }
        }
    }

    /**
     * 根据数据源的状态，重新构造选中的状态
     */
    private fun rebuildSelectedFacets() {
        // Rebuilds from scratch, so the count and the list always equal the flags that are ticked
        // now.
        selectedCount = 0
        selectedFacets.clear()
        val selectAttrs: MutableList<ProductFacetChild> = mutableListOf()
        for (sourceFacet in sourceFilters) {
            // One scratch list is reused for every group. addAll copies its contents into each new
            // entry, so clearing it for the next group leaves earlier entries intact.
            selectAttrs.clear()
            for (sourceAttr in sourceFacet.facets) {
                if (sourceAttr.isChecked) {
                    selectAttrs.add(sourceAttr)
                    selectedCount++
                }
            }
            // An entry is added even for a group with no ticks, which keeps entry i lined up with
            // group i for getGroupView.
            val facets = ProductFacets()
            facets.selectType = sourceFacet.selectType
            facets.name = sourceFacet.name
            (facets.facets as MutableList<ProductFacetChild>).clear()
            (facets.facets as MutableList<ProductFacetChild>).addAll(selectAttrs)
            selectedFacets.add(facets)
        }
    }

    /**
     * 初始化Apply按钮视图
     */
    private fun initApplyView() {
        val btnApply = contentView.findViewById<Button>(R.id.filter_right_btn_apply)
        btnApply.setOnClickAvoidRepeat {
            // The listener receives this popup's own list, not a copy, along with the count of
            // ticked children across all groups.
            clickApplyListener.onApply(selectedFacets, selectedCount)
            dismiss()
        }
    }

    /**
     * 初始化按钮CleanView视图
     */
    private fun initCleanView() {
        val btnClean = contentView.findViewById<Button>(R.id.filter_right_btn_clean)
        TranslationCaches.smallCache.translateView(btnClean, "CLEAN")
        // Clearing only resets the flags and the selection shown here; the listener is not called,
        // so nothing reaches the caller until Apply.
        btnClean.setOnClickAvoidRepeat {
            selectedFacets.clear()
            selectedCount = 0
            for (sourceFacet in sourceFilters) {
                for (sourceAttr in sourceFacet.facets) {
                    sourceAttr.isChecked = false
                }
            }
            notifyAdapterChanged()
        }
    }

    private var adapter : FilterAdapter ?= null
    /**
     * 初始化列表数据
     */
    private fun initExpandableList() {
        filterExpandableView = contentView.findViewById(R.id.filter_expandable_view)
        adapter = FilterAdapter(activity)
        filterExpandableView.setDividerHeight(1)
        // This refresh runs before setAdapter attaches the adapter, so no list is observing it
        // yet.
        notifyAdapterChanged()
        filterExpandableView.setAdapter(adapter)
        filterExpandableView.setGroupIndicator(null)
        // Any expansion, including one started from code, collapses every other group, so at most
        // one group is open.
        filterExpandableView.setOnGroupExpandListener(object : ExpandableListView.OnGroupExpandListener {
            override fun onGroupExpand(groupPosition: Int) {
                for (i in sourceFilters.indices) {
                    if (i != groupPosition) {
                        filterExpandableView.collapseGroup(i)
                    }
                }
            }
        })
        // Returning true stops the default toggle, and the click is handled here instead. For
        // example, with group 2 open, tapping group 2 collapses it and leaves it closed. Tapping
        // group 3 instead collapses 2, expands 3 and records 3 in expandedGroup.
        filterExpandableView.setOnGroupClickListener(object : ExpandableListView.OnGroupClickListener {
            override fun onGroupClick(parent: ExpandableListView?, v: View?, groupPosition: Int, id: Long): Boolean {
                if (parent != null) {
                    val isExpanding = !parent.isGroupExpanded(groupPosition)
                    parent.collapseGroup(expandedGroup)
                    if (isExpanding) {
                        parent.expandGroup(groupPosition)
                    }
                    expandedGroup = groupPosition
                }
                return true
            }
        })
    }

    /**
     * The last group clicked, or -1 before any click; the next group click collapses it.
     */
    var expandedGroup = -1

    /**
     * 初始化图标和文本标题
     */
    private fun initIconsAndTitle() {
        // Built before the list is set up, because the adapter's views read these drawables while
        // binding.
        arrowRightDrawable = activity?.let { createIconDrawable(it, Ionicons.Icon.ion_ios_arrow_right, 12, ColorUtils.getColor(R.color.y_text_desc_lighter)) }
        arrowDownDrawable = activity?.let { createIconDrawable(it, Ionicons.Icon.ion_ios_arrow_down, 12, ColorUtils.getColor(R.color.y_text_desc_lighter)) }
        checkDrawable = createIcon(activity, Ionicons.Icon.ion_checkmark_circled, 14, resolveColor(activity, R.color.y_text_primary))
        val tvTitle : TextView? = contentView?.findViewById(R.id.filter_right_title)
        TranslationCaches.smallCache.translateView(tvTitle, "Filters")
    }

    /**
     * The content view must be inflated first, because every later step looks up its views in it.
     */
    private fun initViews() {
        initContentView()
        initIconsAndTitle()
        initCloseView()
        initExpandableList()
        initCleanView()
        initApplyView()
    }

    /**
     * 初始化关闭按钮
     */
    private fun initCloseView() {
        val imageView = contentView.findViewById<ImageView>(R.id.filter_img_close)
        imageView.setImageDrawable(activity?.let { createIconDrawable(it, Ionicons.Icon.ion_android_close, 10, resolveColor(it, R.color.y_icon_lighter)) })
        imageView.setOnClickAvoidRepeat {
            dismiss()
        }
    }

    /**
     * 设置contentView
     */
    private fun initContentView() {
        // Inflated with no parent, since a popup window has none; the window is then sized to
        // match the whole screen.
        contentView = LayoutInflater.from(activity)
                .inflate(R.layout.shop_filters_right, null)
        // The layout extends under the status bar, and the spacer sized below keeps the panel's
        // content beneath it.
        contentView
                .systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        val mLRParent = contentView.findViewById<RelativeLayout>(R.id.filter_right_parent)
        val mDismiss = contentView.findViewById<View>(R.id.filter_right_left)

        // This part of the layout lies beside the panel, so a tap there dismisses just like a tap
        // outside.
        mDismiss.setOnClickListener {
            dismiss()
        }
        val mView = mLRParent.findViewById<View>(R.id.status_bar_height)
        activity?.let {
            val statusHight = ImmersionBar.getStatusBarHeight(it)
            val layoutParams = mView.layoutParams
            layoutParams.height = statusHight
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            mView.layoutParams = layoutParams
        }
        // Being focusable lets the back key reach the popup, and touches outside it dismiss it.
        isOutsideTouchable = true
        isClippingEnabled = false
        isFocusable = true
        animationStyle = R.style.RightAnimation
    }

    /**
     * Reads sourceFilters and selectedFacets directly, so it must be refreshed after either one
     * changes.
     */
    inner class FilterAdapter(private var context: Context?) : BaseExpandableListAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getChild(groupPosition: Int, childPosition: Int): Any {
            val childData = sourceFilters[groupPosition]
            return childData.facets[childPosition]
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            // Ids are plain positions, which is what hasStableIds below reports as stable.
            return childPosition.toLong()
        }

        override fun getChildView(groupPosition: Int, childPosition: Int,
                                  isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
            val viewItem : View
            val productFacetChild = getChild(groupPosition, childPosition) as ProductFacetChild
            var holder: ViewHolder
            // Rows are recycled through a holder kept in the view tag. Every field must therefore
            // be reset on each bind, which is why both visibility branches are set.
            if (convertView == null) {
                holder = ViewHolder()
                viewItem = inflater.inflate(R.layout.f_filter_expandable_child_item_layout, parent, false)
                holder.titleView = viewItem.findViewById(R.id.filter_child_title)
                holder.checkView = viewItem.findViewById(R.id.filter_ic_child_right)
                holder.countView = viewItem.findViewById(R.id.filter_child_count)
                viewItem.tag = holder
            } else {
                viewItem = convertView
                holder = viewItem.tag as ViewHolder
            }
            TranslationCaches.smallCache.translateView(holder.titleView, productFacetChild.value )
            holder.countView ?.text = "(${productFacetChild.count})"
            if (productFacetChild.isChecked) {
                holder.checkView ?. visibility = View.VISIBLE
            }
            else {
                holder.checkView ?. visibility = View.INVISIBLE
            }
            holder.checkView ?. setImageDrawable(checkDrawable)
            // The listener is replaced on each bind, so a recycled row toggles the child it now
            // shows.
            viewItem.setOnClickAvoidRepeat {
                toggleChildChecked(groupPosition, productFacetChild)
                notifyAdapterChanged()
            }
            return viewItem
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            return sourceFilters[groupPosition].facets.size
        }

        override fun getGroup(groupPosition: Int): Any {
            return sourceFilters[groupPosition].name
        }

        override fun getGroupCount(): Int {
            return sourceFilters.size
        }

        override fun getGroupId(groupPosition: Int): Long {
            return groupPosition.toLong()
        }

        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
            var viewItem: View
            val holder: HeaderViewHolder
            val groupName = sourceFilters[groupPosition].name

            if (convertView == null) {
                holder = HeaderViewHolder()
                viewItem = inflater.inflate(R.layout.f_filter_expandable_parent_item_layout, parent, false)
                holder.title = viewItem.findViewById(R.id.filter_parent_title)
                holder.indicator = viewItem.findViewById(R.id.filter_ic_parent_right)
                holder.selectValue = viewItem.findViewById(R.id.filter_parent_select_value)
                viewItem.tag = holder
            } else {
                viewItem = convertView
                holder = viewItem.getTag() as HeaderViewHolder
            }
            TranslationCaches.smallCache.translateView(holder.title, groupName)
            // The summary comes from the entry at the same index in selectedFacets. Groups with no
            // entry or no ticks get an empty line, so a recycled header does not keep an old
            // summary.
            if (!selectedFacets.isEmpty()) {
                if (groupPosition < selectedFacets.size) {
                    val facets = selectedFacets[groupPosition]
                    if (!facets.facets.isEmpty()) {
                        TranslationCaches.smallCache.translateView(holder.selectValue, joinValues(facets.facets))
                    }
                    else {
                        holder.selectValue ?.setText("")
                    }
                }
                else {
                    holder.selectValue ?.setText("")
                }
            }
            else {
                holder.selectValue ?.setText("")
            }
            // The arrow is chosen from the live expansion state each time the header is bound, and
            // points down when the group is open.
            holder.indicator ?.setImageDrawable(if (filterExpandableView.isGroupExpanded(groupPosition)) arrowDownDrawable else arrowRightDrawable)
            return viewItem
        }

        override fun hasStableIds(): Boolean {
            return true
        }

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
            return true
        }

        inner class ViewHolder {
            var titleView : TextView?= null
            var checkView : ImageView ?= null
            var countView : TextView?= null
        }

        inner class HeaderViewHolder {
            var title : TextView?= null
            var indicator : ImageView?= null
            var selectValue : TextView ?= null
        }
    }

    /**
     * 合并数据之间的值
     */
    private fun joinValues(values : List<ProductFacetItem>?): String {
        // Each value is followed by a comma, and the last character is then dropped, so ["S", "M"]
        // gives "S,M," and then "S,M". The only caller passes a non-empty list.
        val strBuilder = StringBuilder()
        if (values != null) {
            for (value in values) {
                strBuilder.append(value.value)
                strBuilder.append(",")
            }
        }
        val str = strBuilder.toString()
        val index = str.length - 1
        return str.substring(0, index)
    }

    /**
     * 切换child状态
     */
    private fun toggleChildChecked(parentPosition: Int, child: ProductFacetChild) {
        // The toggle happens first, so the single-select check below sees the new state.
        child.isChecked = !child.isChecked
        //单选的话，当一个item被选上以后，与该item相同行的其他item全部取消选中
        if (sourceFilters.get(parentPosition).selectType == 1 &&
                child.isChecked) {
            for (item in sourceFilters[parentPosition].facets) {
                if (item != child) {
                    item.isChecked = false
                }
            }
        }
        // The list redraws on a later layout pass, so the rebuild below is finished before the
        // headers read selectedFacets.
        notifyAdapterChanged()
        rebuildSelectedFacets()
    }

    /**
     * Called once per Apply tap, just before the popup dismisses.
     */
    interface OnApplyListener {
        fun onApply(facets: MutableList<ProductFacets>, selectedItemCount: Int)
    }

    fun notifyAdapterChanged() {
        adapter?.notifyDataSetChanged()
    }

    protected fun runDelayed(delayMillis: Long, next: () -> Unit) {
        // The handler is created on first use and reused after that.
        if (handler == null) {
            handler = WeakHandler()
        }
        handler ?.postDelayed(LambdaRunnable(next), delayMillis)
    }

    /**
     * A value of 1f restores the window at once. Any other value turns dimming on now and applies
     * the alpha 300 ms later. lp is read when the call is made, so the delayed write applies those
     * attributes with only alpha changed.
     */
    fun setBackgroundAlpha(bgAlpha: Float) {
        activity?.let {
            val lp = it.window.attributes
            if (bgAlpha == 1f) {
                it.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                lp.alpha = bgAlpha
                it.window.attributes = lp
            }
            else {
                it.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                runDelayed(300) {
                    lp.alpha = bgAlpha
                    it.window.attributes = lp
                }
            }
        }
    }

    fun setApplyListener(listener: OnApplyListener) {
        this.clickApplyListener = listener
    }

    /**
     * Registering a listener also resets the window alpha to 1.
     */
    override fun setOnDismissListener(listener: PopupWindow.OnDismissListener?) {
        super.setOnDismissListener(listener)
        setBackgroundAlpha(1f)
    }

    /**
     * Apply, the close icon, a tap outside and back all end here, so every dismiss restores the
     * window.
     */
    override fun dismiss() {
        super.dismiss()
        setBackgroundAlpha(1f)
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        // Dims the window to 0.9 after the 300 ms delay in setBackgroundAlpha.
        setBackgroundAlpha(0.9f)
    }
}
