/*
 * Shows a two-pane category browser: top-level category names in a vertical list on the left and,
 * on the right, a three-column grid of the selected category's second- and third-level children.
 * onCreateView inflates the layout, wires the toolbar and search bar, loads categories cached in
 * StoreHolder, then builds both recycler views. If the cache is empty, it fetches categories from
 * the server, translates their names in place and caches them. rebuildLists derives tabNames and
 * contentCategories from categories and selectedPosition, and both adapters read those lists
 * directly.
 */
package wellatra.com.kfashiontiy.moudles.index

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.session.AppKeys
import app.session.SearchConstants
import app.session.StoreHolder
import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.MultiTypeAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder
import app.common.core.widget.recycler.adapter.base.ItemDelegate
import com.blankj.utilcode.util.ColorUtils
import com.ixlenor.falibrary.entry.KCategory
import com.ixlenor.falibrary.web.api.CategoryRequests
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.parser.category.CategoryQuery
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.createActionIcon
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.moudles.search.SearchActivity
import wellatra.com.kfashiontiy.moudles.search.SearchBar
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.TiyUtils

class IndexSearchFragment : BaseFragment() {

    /**
     * Index into categories of the highlighted tab; rebuildLists uses it to pick which top-level
     * category fills the grid.
     */
    private var selectedPosition = 0
    private var showCategoriesTitle: Boolean = false
    var regularTypeface: Typeface? = null
        private set
    var boldTypeface: Typeface? = null
        private set
    var arrowDrawable: Drawable? = null
        private set
    /**
     * Counts translation callbacks that returned a non-null name. It is never reset, so it
     * accumulates across server queries made by this instance.
     */
    private var queryCount: Int = 0

    private var searchBar: SearchBar? = null


    private lateinit var leftRecycleView: RecyclerView
    private var showBackButton: Boolean = false
    private lateinit var rightRecyclerView: RecyclerView

    private lateinit var mContentItemAdapter: ContentItemAdapter

    private lateinit var mContentTitleOneDelegate: ContentTitleOneDelegate

    private lateinit var mContentTitleTwoDelegate: ContentTitleTwoDelegate

    private lateinit var mContentTitleThreeDelegate: ContentTitleThreeDelegate

    /**
     * Handed to TabListAdapter by reference in initViews, so it is only cleared and refilled,
     * never reassigned.
     */
    private var tabNames: MutableList<String> = ArrayList()
    private var searchText: String = ""
    /**
     * The only list reassigned wholesale (in initViews and loadCachedCategories), which is allowed
     * because no adapter holds it.
     */
    var categories: MutableList<KCategory> = ArrayList()
        private set
    /**
     * Flattened grid rows read by ContentItemAdapter and by the span lookup; like tabNames it must
     * be mutated in place.
     */
    private var contentCategories: MutableList<KCategory> = ArrayList()

    /**
     * Hides the keyboard before leaving so it does not stay open over the previous screen.
     */
    override fun onNavigationClick() {
        this.hideSoftInput()
        this.popBackStackOrFinish()
    }

    private fun setCategories(datas: List<KCategory>) {
        // datas may be the categories list itself, so it is filtered before clearing
        val listCategories = ArrayList<KCategory>()
        datas.forEach {
            // Only entries whose isDisplay flag is false are kept.
            if (!it.isDisplay) {
                listCategories.add(it)
            }
        }
        categories.clear()
        categories.addAll(listCategories)
    }

    /**
     * The grid has three spans. Level-three items take one span and every other row takes all
     * three. For example, rows [level two, three, three, three, three] give a full-width header, a
     * row of three icons, then a fourth icon alone on the next row.
     */
    private fun createGridLayoutManager(): GridLayoutManager {
        val gridLayoutManager = GridLayoutManager(context, 3)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Indexes contentCategories directly, so the lookup relies on that list matching
                // what the adapter currently shows.
                if (contentCategories[position].categoryLevel == KCategory.levelThree) {
                    return 1
                } else {
                    return 3
                }
            }
        })
        return gridLayoutManager
    }

    private fun queryCategoriesFromServer() {
        // With no context the request is not sent at all.
        context?.run {
            CategoryRequests.webCategoryQuery(this, object : ResultCallback<CategoryQuery> {
                override fun onResult(result: CategoryQuery) {
                    // Drops a result that arrives after the fragment has detached, because
                    // rebuildLists touches views.
                    if (!isAttached()) return
                    if (result.success) {
                        // Appends to categories, which initViews has just reset to an empty list
                        // before calling this method.
                        this@IndexSearchFragment.categories.addAll(result.getCategories())

                        //定义一个成员变量用于记录翻译回调次数，所有categories翻译完成后，存入缓存
                        for (category in categories) {
                            // Each category's name is replaced by its translation when the
                            // callback delivers a non-null result. The cache write below fires
                            // once the success count equals the current size of categories.
                            TranslationCaches.largeCache.translateText(category.categoryName) { translateCat: String? ->
                                translateCat?.run {
                                    category.categoryName = this
                                    queryCount++
                                }


                                //判断当前获取到的翻译结果是否为最后一条，若是则将categories存入缓存
                                if (queryCount == categories.size) {
                                    StoreHolder.instance().put(AppKeys.searchCategories, categories)
                                }

                            }
                        }
                        // Filters the fetched list in place using the copy-then-clear approach in
                        // setCategories.
                        setCategories(this@IndexSearchFragment.categories)
                        rebuildLists()
                    } else {
                        checkErrorResponse(this@IndexSearchFragment, result)
                    }
                }
            })
        }
    }

    /**
     * Strips sale-type level-two entries from the flattened grid; sale items at other levels stay.
     */
    private fun removeHeaderCategories() {
        val iterator = contentCategories.iterator()

        while (iterator.hasNext()) {
            val category = iterator.next()
            val categoryType = category.categoryType
            if (categoryType == KCategory.typeCategorySale
                && category.categoryLevel == KCategory.LEVEL_TWO
            ) {
                iterator.remove()
            }
        }
    }

    private fun rebuildLists() {
        tabNames.clear()
        contentCategories.clear()
        // Every category contributes a tab name, in list order.
        for (category in categories) {
            tabNames.add(category.categoryName)
        }
        // With no categories, or selectedPosition out of range, the content grid stays empty.
        val subCategories = categories.getOrNull(selectedPosition)?.subCategories ?: emptyList()
        // Flattens two levels depth-first: each level-two child is followed immediately by its own
        // children. For example, A[a1,a2], B[b1] becomes A, a1, a2, B, b1.
        for (category in subCategories) {
            contentCategories.add(category)
            val categories2 = category.subCategories
            for (category3 in categories2) {
                contentCategories.add(category3)
            }
        }

        // Runs after flattening, so a removed sale header's children still remain in the grid.
        removeHeaderCategories()

        // Full refresh of both lists, which also rebinds every tab so the selection highlight
        // moves.
        leftRecycleView.adapter?.notifyDataSetChanged()
        rightRecyclerView.adapter?.notifyDataSetChanged()
    }

    private fun openSearch() {
        val intent = Intent(context, SearchActivity::class.java)
        intent.putExtra(
                "reqPageCode",
                SearchConstants.searchCategory
        )
        startActivity(intent)
    }

    /**
     * Binds each tab name. The row at selectedPosition gets a white background, bold font and
     * normal text color; every other row is transparent with regular font and description color.
     */
    inner class TabListAdapter(val context: Context?, layoutId: Int, datas: List<String>) :
            CommonAdapter<String>(context, layoutId, datas) {
        override fun convert(holder: ViewHolder?, t: String?, position: Int) {
            val titleTv: TextView? = holder?.getView(R.id.tab_item_tv)
            if (t != null) {
                // Translates asynchronously into the view from the original name, so a tab shows
                // translated text even when rebuildLists captured an untranslated name.
                TranslationCaches.largeCache.translateView(titleTv, t)
            }
            if (position == selectedPosition) {
                holder?.getConvertView()?.setBackgroundColor(Color.WHITE)
                titleTv?.setTypeface(boldTypeface)
                titleTv?.setTextColor(ColorUtils.getColor(R.color.y_text_normal))
            } else {
                holder?.getConvertView()?.setBackgroundColor(Color.TRANSPARENT)
                titleTv?.setTypeface(regularTypeface)
                titleTv?.setTextColor(ColorUtils.getColor(R.color.y_text_desc))
            }
            // The click captures the position from bind time; rebuildLists then rebinds all rows,
            // so the temporary black color set here is replaced by the normal selected styling.
            holder?.getConvertView()?.setOnClickAvoidRepeat {
                selectedPosition = position
                titleTv?.setTextColor(resolveColor(context, R.color.y_text_black))
                rebuildLists()
            }
        }
    }

    /**
     * MultiTypeAdapter picks the delegate whose isForViewType matches each KCategory in
     * contentCategories.
     */
    class ContentItemAdapter(context: Context?, datas: List<KCategory>) :
            MultiTypeAdapter<KCategory>(context, datas)

    /**
     * Matches level-one sale entries and renders them as a translated "View All" row that opens
     * that category.
     */
    inner class ContentTitleOneDelegate : ItemDelegate<KCategory> {

        override fun getItemViewLayoutId(): Int {
            return R.layout.f_category_content_item_one
        }

        override fun isForViewType(item: KCategory?, position: Int): Boolean {
            return item != null
                    && item.categoryLevel == KCategory.LEVEL_ONE
                    && item.categoryType == KCategory.typeCategorySale
        }

        override fun convert(holder: ViewHolder?, category: KCategory?, position: Int) {
            val title = holder?.getView<TextView>(R.id.item_title)

            TranslationCaches.largeCache.translateView(title, "View All")
            category?.let { cat ->
                holder?.getConvertView()?.setOnClickAvoidRepeat {
                    context?.let { it1 -> TiyUtils.openCategory(it1, cat) }
                }
            }
        }
    }

    /**
     * Matches level-two normal entries as full-width headers, with a right arrow and the
     * translated name.
     */
    inner class ContentTitleTwoDelegate : ItemDelegate<KCategory> {

        override fun getItemViewLayoutId(): Int {
            return R.layout.f_category_content_item_two
        }

        override fun isForViewType(item: KCategory?, position: Int): Boolean {
            return item != null
                    && item.categoryLevel == KCategory.LEVEL_TWO
                    && item.categoryType == KCategory.typeNormal
        }

        override fun convert(holder: ViewHolder?, category: KCategory?, position: Int) {
            val title = holder?.getView<TextView>(R.id.item_title)
            val arrowRight = holder?.getView<ImageView>(R.id.arrow_right)

            // arrowDrawable stays null when initViews had no context, in which case the layout's
            // own image is kept.
            if (arrowDrawable != null) {
                arrowRight?.setImageDrawable(arrowDrawable)
            }

            category?.categoryName?.let {
                TranslationCaches.largeCache.translateView(title, it)
            }

            category?.let { cat ->
                holder?.getConvertView()?.setOnClickAvoidRepeat {
                    context?.let { it1 -> TiyUtils.openCategory(it1, cat) }
                }
            }
        }
    }

    /**
     * Matches level-three normal entries, the one-span grid cells, showing a translated name and
     * the category icon.
     */
    inner class ContentTitleThreeDelegate : ItemDelegate<KCategory> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.f_category_content_item_three
        }

        override fun isForViewType(category: KCategory?, position: Int): Boolean {
            return category != null
                    && category.categoryLevel == KCategory.levelThree
                    && category.categoryType == KCategory.typeNormal
        }

        override fun convert(holder: ViewHolder, category: KCategory?, position: Int) {
            val title: TextView = holder.getView<TextView>(R.id.item_title)
            val icon: ImageView = holder.getView<ImageView>(R.id.item_icon)

            // Stays empty when category is null, so ImageLoader is still called and the
            // placeholder shows.
            var imgURL: String? = ""
            category?.categoryName?.run {
                TranslationCaches.largeCache.translateView(title, this)
            }

            category?.let { cat ->
                imgURL = cat.categoryIcon
                holder.getConvertView()?.setOnClickAvoidRepeat {
                    context?.let { it1 -> TiyUtils.openCategory(it1, cat) }
                }
            }

            // Loads with the application context rather than the fragment's.
            context?.applicationContext?.run {
                ImageLoader.with(this)
                        .load(imgURL)
                        .placeholder(R.mipmap.base_default_100)
                        .skipMemoryCache(false)
                        .into(icon)
            }
        }
    }

    /**
     * Reads views from rootView, so it must run after onCreateView has inflated the layout.
     */
    fun initToolBar() {
        toolbar = rootView?.findViewById(R.id.base_toolbar)

        if (showBackButton) {
            toolbar?.navigationIcon = createActionIcon(context, Ionicons.Icon.ion_android_arrow_back)
            toolbar?.setContentInsetStartWithNavigation(0)
            toolbar?.setNavigationOnClickListener { onNavigationClick() }
        }

        searchBar = rootView?.findViewById(R.id.base_searchBar)
        // The edit text is clickable but not focusable, so a tap opens SearchActivity instead of
        // accepting typing here.
        searchBar?.mEditText?.isClickable = true
        searchBar?.mEditText?.isFocusable = false
        searchBar?.mEditText?.setOnClickAvoidRepeat {
            openSearch()
        }

        // Either shows a static "categories" title, or shows the search field in edit mode
        // pre-filled with searchText.
        if (showCategoriesTitle)
            searchBar?.showTitle(getStringById(this@IndexSearchFragment, R.string.bar_title_categories))
        else {
            searchBar?.showEditMode(searchText)
            searchBar?.revealEditText()
        }
    }

    fun initViews() {
        // Fonts and the arrow drawable are created before the adapters are attached, because the
        // tab and level-two bindings read them.
        regularTypeface = ResourcesCompat.getFont(requireContext(), R.font.font_regular_2)
        boldTypeface = ResourcesCompat.getFont(requireContext(), R.font.font_regular_bold)


        arrowDrawable = context?.run {
            createIconDrawable(this, Ionicons.Icon.ion_ios_arrow_right, 12, ContextCompat.getColor(requireContext(),
                R.color.y_text_desc_lighter
            ))
        }

        // These lateinit views must be assigned before any rebuildLists call.
        rightRecyclerView = findView(R.id.right_rv)
        leftRecycleView = findView(R.id.left_rv)

        leftRecycleView.layoutManager = LinearLayoutManager(context,
                RecyclerView.VERTICAL, false)
        rightRecyclerView.layoutManager = createGridLayoutManager()

        leftRecycleView.adapter = TabListAdapter(context,
                R.layout.category_tab_item, tabNames)

        mContentItemAdapter = ContentItemAdapter(context, contentCategories)
        mContentTitleOneDelegate = ContentTitleOneDelegate()
        mContentTitleTwoDelegate = ContentTitleTwoDelegate()
        mContentTitleThreeDelegate = ContentTitleThreeDelegate()
        mContentItemAdapter.addDelegate(mContentTitleOneDelegate)
        mContentItemAdapter.addDelegate(mContentTitleTwoDelegate)
        mContentItemAdapter.addDelegate(mContentTitleThreeDelegate)
        rightRecyclerView.adapter = mContentItemAdapter

        if (!showCategoriesTitle)
            // The keyboard is requested half a second later, after the view has had time to lay
            // out.
            postDelayedHandler(500) { searchBar?.showSoftInput() }

        // Uses cached categories when loadCachedCategories found any; otherwise starts from an
        // empty list and asks the server.
        if (!categories.isEmpty()) rebuildLists()
        else {
            categories = ArrayList()
            queryCategoriesFromServer()
        }
    }

    fun loadCachedCategories() {
        // Replaces categories with a fresh list before filtering the cached one into it, so
        // nothing carries over from an earlier load.
        categories = ArrayList()
        // Falls back to an empty list when nothing is cached, which makes initViews query the
        // server.
        setCategories(StoreHolder.instance().get(AppKeys.searchCategories, ArrayList<KCategory>()))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Order matters: the toolbar needs rootView, and initViews needs both the inflated views
        // and the cached categories.
        rootView = inflater.inflate(R.layout.f_category_search,null)

        initToolBar()

        loadCachedCategories()

        initViews()

        retainInstance = true
        // With a back button the root is wrapped by the base class; otherwise the inflated view is
        // returned as is.
        return if (showBackButton) wrapRootView(rootView) else rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
