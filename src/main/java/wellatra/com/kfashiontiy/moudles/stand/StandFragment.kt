/*
 * Shows a stand room as one scrolling two-column list: stand houses such as banners, image layouts
 * and a category block, followed by paged products, with a category tab strip above it and a
 * sticky filter and sort bar. onCreateView builds the views first, then initData reads the
 * arguments, resolves categories and calls reloadStand. reloadStand either rebuilds from the
 * cached home room or calls refreshStand, which runs loadStandData and then setFirstPage and
 * buildItems. loadMore appends further pages. pageParam, pageIndex, standRoomId, sort and
 * selectedFacets are shared state that createRequest packs into each query, and queryGeneration
 * drops load-more results that belong to an older query.
 */
package wellatra.com.kfashiontiy.moudles.stand

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.ixlenor.falibrary.analysis.TEventIndex
import com.ixlenor.falibrary.analysis.TEventShop
import com.ixlenor.falibrary.apks.TApkConfig
import com.ixlenor.falibrary.entry.KActivity
import com.ixlenor.falibrary.entry.KCategory
import com.ixlenor.falibrary.entry.base.BaseEntry
import com.ixlenor.falibrary.entry.base.PageParams
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.entry.product.ProductColor
import com.ixlenor.falibrary.entry.product.ProductFacets
import com.ixlenor.falibrary.entry.product.ProductSort
import com.ixlenor.falibrary.entry.stand.KStandHouse
import com.ixlenor.falibrary.entry.stand.KStandItem
import com.ixlenor.falibrary.entry.stand.KStandRoom
import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.falibrary.utils.StringUtils
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.api.webStandsQueryById
import com.ixlenor.falibrary.web.stand.StandRoomQuery
import com.ixlenor.falibrary.web.stand.StandRoomDetailResponse
import com.ixlenor.fawholesale.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import app.session.AppKeys
import app.session.ServiceLocator
import app.session.StoreHolder
import app.common.base.widget.click.AvoidRepeatClickListener
import app.event.bus.core.live.LiveBus
import wellatra.com.kfashiontiy.extra.bindFloatButtonWithRecyclerView
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getCurrentDate
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getNotifications
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.setActivityInfo
import wellatra.com.kfashiontiy.extra.setCurrentDate
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.setOnGroupClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.setProductDetailParam
import wellatra.com.kfashiontiy.extra.setupNavigationMenu
import wellatra.com.kfashiontiy.extra.showDialogSafely
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.styleEmptyView
import wellatra.com.kfashiontiy.moudles.activity.ActivitiesActivity
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.category.CategoryLookup
import wellatra.com.kfashiontiy.moudles.category.adpters.ProductsItemProvider
import wellatra.com.kfashiontiy.moudles.category.view.CategoryLoadMoreView
import wellatra.com.kfashiontiy.moudles.chat.ChatFragment
import wellatra.com.kfashiontiy.moudles.chat.ChatLauncher
import wellatra.com.kfashiontiy.moudles.index.AdvertiseDialogFragment
import wellatra.com.kfashiontiy.moudles.index.IndexActivity
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopDetailFragment
import wellatra.com.kfashiontiy.moudles.shop.filter.FilterSectionView
import wellatra.com.kfashiontiy.moudles.shop.filter.FiltersPopupWindow
import wellatra.com.kfashiontiy.moudles.shop.filter.RelatedNavPopupWindow
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.widgets.empty.MoEmptyView
import wellatra.com.kfashiontiy.widgets.notify.TiyNotifyView
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class StandFragment : BaseFragment() {

    /**
     * 已加载页数
     */
    private var pageIndex: Int = 0
    /**
     * Incremented by every fresh load in loadStandData. loadMore captures the value before its
     * request and ignores the response if the value has changed since.
     */
    private var queryGeneration: Int = 0
    /**
     * The last room applied by setFirstPage or reloadStand. When it is null or its standRoomType
     * is 300, isRoomUnset reports true, and category resolution and the category provider skip
     * their work.
     */
    private var standRoom: KStandRoom? = null

    /**
     * 吸顶筛选栏
     */
    private var filterSectionView: FilterSectionView? = null

    /**
     * 筛选
     */
    lateinit var rightPopWindow: FiltersPopupWindow
    /**
     * 首页的“显示导航”
     */
    lateinit var relatedNavPopupWindow: RelatedNavPopupWindow
    /**
     * layout manager for recycleView.
     */
    private lateinit var mGridManager: GridLayoutManager
    /**
     * 是否筛选了
     */
    private var hasFilter: Boolean = false
    /**
     * 首页显示
     */
    private var isHomeIndex: Boolean = false
    /**
     * Starts hidden. bindFloatButtonWithRecyclerView ties it to the list, and a click jumps back
     * to position 0.
     */
    private var scrollTopButton: FloatingActionButton? = null
    /**用户消息通知view*/
    private lateinit var chatNotifyView: TiyNotifyView
    /**
     * 商品列表的ItemProvider
     */
    private lateinit var productItemProvider: ProductsItemProvider
    /**
     * Registered in the adapter's init and given the current category by updateCategoryProvider.
     */
    private var categoryItemProvider: CategoryItemProvider? = null
    /**
     * 是否是固定商品
     */
    private var isFixed: Boolean = false
    /**
     * The number of stand houses placed ahead of the products in the list. It is 0 while a filter
     * is active, because the houses are left out then. buildItems passes it to
     * productItemProvider.setPosition.
     */
    private var houseCount: Int = 0

    /**
     * UI
     */
    private var recyclerView: RecyclerView? = null
    private var adapter: ProviderMultiAdapter? = null
    private lateinit var magicIndicator: MagicIndicator
    private var emptyView: MoEmptyView? = null

    /**当前分类*/
    private lateinit var currentCategory: KCategory
    /**
     * Found through CategoryLookup from the room's categoryId. loadSubCategories reads its
     * subcategories.
     */
    private var parentCategory: KCategory? = null
    /**分类列表*/
    private var categories: MutableList<KCategory> = mutableListOf()
    /**分类菜单*/
    private val navigatorHelper = FragmentContainerHelper()
    /**
     * A reused list that buildItems clears and refills on every build, and then returns to the
     * adapter.
     */
    private var displayItems: MutableList<BaseEntry> = mutableListOf()
    /**
     * The offset is reset to 0 for a fresh load. After each page it becomes pageParam.pageSize ×
     * pageIndex, and loadMore uses it to decide whether another page may be requested.
     */
    var pageParam: PageParams = PageParams(0, 30)
    /**
     * A page that returns this many products or fewer counts as the last page. For example, a
     * first page of 2 products turns load-more off.
     */
    private val pageSize = 3

    /**
     * Filter options are taken from the first page of a query and shown in FiltersPopupWindow.
     * selectedFacets holds the user's choice and goes into every request.
     */
    private var facets: MutableList<ProductFacets> = mutableListOf()
    private var selectedFacets: MutableList<ProductFacets> = mutableListOf()
    var sort: ProductSort = ProductSort.ProductSortDefault
    /**
     * Starts as the argument value. reloadStand replaces it with the current category's room id,
     * or with the cached room's id.
     */
    private var standRoomId: String? = ""
    /**
     * The NAVIGATION_TYPE house taken out of the list. It feeds the related popup, and
     * updateFilterVisibility shows the related button only when this house has items. When the
     * room has no navigation house, it is replaced by an empty KStandHouse.
     */
    private var navigationHouse: KStandHouse? = KStandHouse()

    companion object {
        // Stores both values in the arguments Bundle under the keys that initData reads back.
        fun newInstance(isHomeIndex: Boolean = false, standRoomId: String = ""): StandFragment {
            val fragment = StandFragment()
            val bundle = Bundle()
            bundle.putBoolean("isHomeIndex", isHomeIndex)
            bundle.putString("standRoomId", standRoomId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun initScrollTopButton() {
        // This must run before initRecycler, which passes this button to
        // bindFloatButtonWithRecyclerView.
        scrollTopButton = findView(R.id.f_stand_fab_scroll_top)
        scrollTopButton?.hide()
        scrollTopButton?.setOnClickListener {
            scrollToPosition()
            scrollTopButton?.hide()
        }
    }

    private fun resolveCategories() {
        // On the home screen, loadCategories always puts Sale at index 0, so categories[0] exists.
        if (isHomeIndex) {
            categories = loadCategories()
            currentCategory = categories[0]
            return
        }
        val room = standRoom
        // For other screens this needs a loaded room. The first call from initData finds standRoom
        // still null, so the categories are built later, when setFirstPage calls
        // initCategoryViews.
        if (room != null && !isRoomUnset()) {
            val categoryLookup = CategoryLookup()
            parentCategory = categoryLookup.findById(room.categoryId)
            categories.clear()
            categories = loadSubCategories()
            // A level-three room gets one extra category that carries the room's own categoryId
            // and is added after the subcategories.
            if (room.categoryLevel == KCategory.levelThree) {
                val category = KCategory()
                category.categoryId = room.categoryId
                category.categoryLevel = KCategory.levelThree
                categories.add(category)
            }
            currentCategory = categories[0]
        }
    }

    private fun initChatNotify() {
        chatNotifyView = findView(R.id.index_stand_notify_chat)
        chatNotifyView.setMarquee(true)
        chatNotifyView.setRightArrowIcon()

        // When this is reached from initViews, initData has not yet set isHomeIndex, so this call
        // returns at once. onCreateView calls it again later.
        checkMsgStatus()
    }

    private fun initRecycler() {
        recyclerView = findView(R.id.f_stand_index_recycler)
        // Two spans per row. Products take one span each and every other entry takes the full row.
        // For example, a house at position 0 fills a row, and products at positions 1 and 2 share
        // the next row.
        mGridManager = GridLayoutManager(context, 2)
        mGridManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The item is looked up in the adapter's current data at lookup time, so the span
                // follows whatever setList or addData last supplied.
                val item: BaseEntry? = adapter?.data?.get(position)
                return if (item != null && item.isProduct) {
                    1
                } else {
                    2
                }
            }
        }

        recyclerView?.setLayoutManager(mGridManager)
        adapter = ProviderMultiAdapter()
        recyclerView?.setAdapter(adapter)
        adapter?.setList(ArrayList())
        // The adapter calls loadMore when the user scrolls near the end. That needs
        // loadMoreModule, which ProviderMultiAdapter gets by implementing LoadMoreModule.
        adapter?.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                this@StandFragment.loadMore()
            }
        })

        adapter?.loadMoreModule?.loadMoreView = CategoryLoadMoreView()
        // With isEnableLoadMoreIfNotFullPage set as well, loadMore can fire even when one page
        // does not fill the screen. loadMore itself then ends paging if the first page has not
        // loaded yet.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = true

        bindFloatButtonWithRecyclerView(this, recyclerView, scrollTopButton)
    }

    private fun initStickyView() {
        filterSectionView = findView(R.id.f_stand_filter)
        filterSectionView?.hide()
        filterSectionView?.setTextPadding(right = 16f, bottom = 16f)

        // This needs recyclerView and mGridManager from initRecycler, so initViews calls
        // initRecycler first.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val firstPos = mGridManager.findFirstVisibleItemPosition()
                val adapter = this@StandFragment.adapter
                // When the adapter exists but is empty, or the first visible position is out of
                // range (findFirstVisibleItemPosition returns -1 when nothing is shown), nothing
                // changes.
                if (adapter != null && (adapter.data.size <= 0 || firstPos >= adapter.data.size || firstPos < 0)) {
                    return
                }

                // Uses the first visible item, falling back to item 0 when the position is 0 or
                // less.
                val item: BaseEntry? =
                    if (firstPos > 0) this@StandFragment.adapter?.getItemOrNull(firstPos) else this@StandFragment.adapter?.getItemOrNull(
                        0
                    )
                if (item != null) {
                    // Reads as (type is not 1020 and no filter) or isFixed. A fixed collection
                    // always hides the bar. Otherwise the bar shows when the first visible item
                    // has type 1020 or a filter is active.
                    if (item.type != 1020 && !hasFilter || isFixed) {
                        this@StandFragment.hideFilterDelayed()
                    } else {
                        filterSectionView?.show()
                    }
                }
            }
        })

        filterSectionView?.filterTV?.setOnClickListener {
            activity?.let {
                // Nothing opens until a first page has supplied facets.
                if (facets.isEmpty()) {
                    return@let
                }
                TEventShop.us_shop_list_filter.commit(context)

                // A new popup is built on every click and filled with the current facets and the
                // current selection.
                rightPopWindow =
                        FiltersPopupWindow()
                rightPopWindow.show(it, facets, selectedFacets)
                activity?.window?.decorView?.let { it1 ->
                    rightPopWindow.showAtLocation(
                        it1,
                        0,
                        0,
                        0
                    )
                }
                rightPopWindow.setApplyListener(object :
                    FiltersPopupWindow.OnApplyListener {
                    override fun onApply(
                        selectedFacetInfos: MutableList<ProductFacets>,
                        selectedCount: Int
                    ) {
                        // The selection is copied into the fragment's own list, because
                        // createRequest sends selectedFacets.
                        this@StandFragment.selectedFacets.clear()
                        this@StandFragment.selectedFacets.addAll(selectedFacetInfos)

                        // hasFilter also decides in buildItems whether the houses are shown, and
                        // in updateCategoryProvider whether a blank category is set.
                        this@StandFragment.hasFilter = selectedCount != 0
                        this@StandFragment.filterSectionView?.setFilterBadge(selectedCount)
                        // A fresh query from offset 0 with the new selection.
                        this@StandFragment.refreshStand()
                    }
                })
            }
        }

        // The popup is rebuilt on each click from the current navigationHouse, and only while the
        // fragment has an activity.
        filterSectionView?.relatedTv?.let {
            it.setOnClickAvoidRepeat {
                activity?.let { activity ->
                    navigationHouse?.let { house ->
                        relatedNavPopupWindow =
                                RelatedNavPopupWindow()
                        relatedNavPopupWindow.setup(
                            activity,
                            house
                        )
                        activity.window?.decorView?.let { it1 ->
                            relatedNavPopupWindow.showAtLocation(
                                it1,
                                0,
                                0,
                                0
                            )
                        }
                    }
                }
            }
        }

        filterSectionView?.setOnSortListener {
            // The new sort reaches the server through createRequest during the refresh.
            sort = it

            this@StandFragment.refreshStand()
        }
    }

    override fun onNavigationClick() {
        popBackStackOrFinish()
    }

    /**
     * 初始化顶部分类区域.
     */
    fun initMagicIndicator() {
        magicIndicator = findView(R.id.f_stand_magic_indicator)
        // With one category or none, the tab strip is hidden and no navigator is attached.
        if (categories.size <= 1) {
            magicIndicator.setVisibility(View.GONE)
            return
        }
        magicIndicator.setVisibility(View.VISIBLE)
        val bold = ResourcesCompat.getFont(
            requireContext(), R.font.font_regular_bold
        )

        magicIndicator.setBackgroundColor(ColorUtils.getColor(R.color.y_text_white))

        val commonNavigator = CommonNavigator(context)
        commonNavigator.setSkimOver(true)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            // The tab count is read from categories when the navigator asks, so it follows any
            // later reassignment of that list.
            override fun getCount(): Int {
                return categories.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.BLACK)
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val title = ColorTransitionPagerTitleView(context)

                // The first tab is always labelled with the translation of "Sale", whatever that
                // category's own name is. The other tabs use categoryName.
                if (index == 0) {
                    TranslationCaches.getLargeCache().translateInto(
                        title,
                        "Sale"
                    )
                } else {
                    TranslationCaches.getLargeCache().translateInto(
                        title,
                        categories[index].categoryName
                    )
                }
                title.setNormalColor(ColorUtils.getColor(R.color.y_text_desc))
                title.setSelectedColor(Color.BLACK)
                title.setTypeface(bold)
                // A tap moves the indicator through navigatorHelper and then switches category,
                // which clears filters and reloads.
                title.setOnClickListener(View.OnClickListener {
                    navigatorHelper.handlePageSelected(index)
                    selectCategory(index)
                })
                return title
            }
        })
        magicIndicator.setNavigator(commonNavigator)
        // The helper must be attached so that handlePageSelected can drive this indicator.
        navigatorHelper.attachMagicIndicator(magicIndicator)
    }

    private fun isRoomUnset(): Boolean {
        val room = standRoom
        // Type 300 is treated the same as having no room.
        return room == null || room.standRoomType == 300
    }

    /**
     * 首页且当前分类是首页Sale的父分类
     *
     * @return Boolean
     */
    private fun isHomeCategory(): Boolean {
        // This reads currentCategory, a lateinit property. The read only happens on the home
        // screen, where resolveCategories has already set it.
        if (isHomeIndex) {
            val category = currentCategory
            if (category.categoryType == KCategory.typeHomeSale) {
                if (currentCategory.categoryLevel == KCategory.levelParent) {
                    return true
                }
            }
        }
        return false
    }

    fun refreshStand(animate: Boolean = true) {
        // Load-more is turned back on, because an earlier short page or end state may have
        // disabled it.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.isEnableLoadMore = true
        loadStandData(animate)
    }

    fun scrollToPosition(position: Int = 0) {
        recyclerView?.scrollToPosition(position)
    }

    fun loadStandData(animate: Boolean) {
        emptyView?.hide()
        showDefaultProgress(this)

        // The offset and pageIndex are reset before createRequest, so the request asks for the
        // first page. The generation bump makes any load-more still in flight be ignored when it
        // returns.
        pageParam.offset = 0
        this.pageIndex = 0
        queryGeneration++
        val request = createRequest()
        val c = context ?: return
        c.webStandsQueryById(request, object : ResultCallback<StandRoomDetailResponse> {
            override fun onResult(data: StandRoomDetailResponse) {
                // The response is dropped if the fragment is no longer attached.
                if (!isAttached())
                    return

                // The animate flag reaches setFirstPage as resetTitle. A successful response
                // without a standRoom changes nothing in the list.
                if (data.success) {
                    data.standRoom?.let { mStandRoom ->
                        setFirstPage(mStandRoom, animate)
                    }
                } else {
                    // A failed response swaps in the empty view with a retry action and passes the
                    // response to checkErrorResponse.
                    showErrorMsg()
                    checkErrorResponse(this@StandFragment, data)
                }
                dismissProgress(this@StandFragment)
                adapter?.loadMoreModule?.loadMoreComplete()
            }
        })
    }

    fun loadMore() {
        // The offset is below pageParam.pageSize only before any first page has been applied,
        // because it is 0 after a reset. In that case paging stops at once.
        if (pageParam.offset < pageParam.pageSize) {
            adapter?.loadMoreModule?.loadMoreEnd()
            return
        }

        val request = createRequest()
        // The generation is captured before the call. If a refresh starts while this request is
        // running, the result is ignored.
        val generation = queryGeneration
        val c = context ?: return
        c.webStandsQueryById(request, object : ResultCallback<StandRoomDetailResponse> {
            override fun onResult(data: StandRoomDetailResponse) {
                if (!isAttached() || generation != queryGeneration) {
                    return
                }

                if (data.success) {
                    // With no room, the spinner is completed and no data is added. With no product
                    // collection, paging is ended.
                    val mStandRoom = data.standRoom ?: run {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        return
                    }
                    if (mStandRoom.productCollection == null) {
                        adapter?.loadMoreModule?.loadMoreEnd()
                        return
                    }
                    val mProductCollection = mStandRoom.productCollection ?: return

                    this@StandFragment.isFixed = mProductCollection.isFixed
                    adapter?.addData(
                        mProductCollection.products
                    )

                    // The offset becomes pageSize × pageIndex. For example, with pageSize 30 the
                    // first page leaves pageIndex 1 and offset 30. This page then makes pageIndex
                    // 2 and offset 60.
                    pageIndex += 1
                    pageParam.offset = pageParam.pageSize * pageIndex
                    adapter?.loadMoreModule?.loadMoreComplete()
                    // A page of 3 products or fewer marks the end of the data.
                    if (mProductCollection.products.size <= pageSize) {
                        adapter?.loadMoreModule?.isEnableLoadMore = true
                        adapter?.loadMoreModule?.loadMoreEnd()
                    }

                } else {
                    // The load-more view shows its failure state, so the user can trigger loadMore
                    // again.
                    adapter?.loadMoreModule?.loadMoreFail()
                    checkErrorResponse(this@StandFragment, data)
                }

            }
        })
    }

    /**
     * 更新筛选view的显示与隐藏
     */
    fun updateFilterVisibility() {
        // Does nothing when navigationHouse is null. buildItems always sets it to a non-null
        // house.
        val house = navigationHouse ?: return
        if (house.standItems.isNotEmpty()) {
            filterSectionView?.showRelated()
        } else {
            filterSectionView?.hideRelated()
        }
    }

    fun setFirstPage(mStandRoom: KStandRoom, resetTitle: Boolean) {
        // Applies the first page of a query. The flag name resetTitle matches the animate argument
        // passed by loadStandData.
        standRoom = mStandRoom
        // Only non-home screens get the room title. They also rebuild categories and tabs here,
        // because resolveCategories needs this room.
        if (!isHomeIndex && resetTitle) {
            val title = mStandRoom.standRoomTitle
            if (title != null) {
                setToolbarTitle(title)
            }
            initCategoryViews()
        }
        // This runs after standRoom is assigned, so isRoomUnset checks the new room.
        updateCategoryProvider()
        mStandRoom.productCollection?.let {
            this@StandFragment.isFixed = it.isFixed
        }
        val products = mStandRoom.productCollection?.products
        // A first page of 3 products or fewer turns load-more off.
        if (products != null && products.size <= pageSize) {
            adapter?.loadMoreModule?.isEnableLoadMore = false
        }

        //筛选类型仅在首次使用
        if (pageParam.offset == 0 && selectedFacets.size <= 0) {
            // Facets are captured only on a first page with no selection active, so the filter
            // popup keeps the original options while a selection narrows the results.
            val newFacets = mStandRoom.productCollection?.facets
            if (newFacets != null) {
                facets = newFacets as MutableList<ProductFacets>
            }
        }
        // Moves pageIndex from 0 to 1 and sets the offset to pageParam.pageSize, which is the
        // offset the next loadMore sends.
        pageIndex += 1
        pageParam.offset = pageParam.pageSize * pageIndex

        // buildItems also updates navigationHouse, houseCount and the sticky bar as a side effect.
        adapter?.setList(buildItems(mStandRoom))
        adapter?.notifyDataSetChanged()
        // The list returns to the top after 300 ms.
        postDelayedHandler(300L) { scrollToPosition(0) }
    }

    fun initCategoryViews() {
        resolveCategories()
        initMagicIndicator()
    }

    override fun onBackPressedSupport(): Boolean {
        // Returns true in every case, so the back press is always consumed here. An open filter
        // popup is closed first. Otherwise the fragment pops or finishes.
        val view = filterSectionView ?: return true
        if (view.isPopupShowing()) {
            view.dismissPopup()
        } else {
            popBackStackOrFinish()
        }
        return true
    }

    fun openStandItem(it: KStandItem) {
        context?.let { it1 ->
            StandRouter.launch(
                it1,
                it.type,
                it.targetStandRoomId,
                it.targetPageUrl,
                it.itemTitle,
                it.productCollectionId,
                it.itemTitle
            )
        }
    }

    /**
     * 沉浸栏颜色适配
     */
    override fun initImmersionBar() {
        // The status bar gets the toolbar background colour, dark icons, and automatic dark-mode
        // handling.
        val immersionBar = ImmersionBar.with(this)
        immersionBar.autoDarkModeEnable(true)
        immersionBar.statusBarColor(R.color.base_toolbar_bg)
        immersionBar.statusBarDarkFont(true, 0.3f)
        immersionBar.init()
    }

    /**
     * 后台通知
     */
    fun checkSystemNotifications() {
        // Only the home screen shows system notifications. A null list leaves the marquee as it
        // is, and an empty list hides it.
        if (!isHomeIndex) {
            return
        }

        val context = requireContext()
        val notifications = context.getNotifications()
        if (notifications == null) {
            return
        }

        if (notifications.isEmpty()) {
            chatNotifyView.setVisibility(View.GONE)
            return
        }

        // Only the first notification is shown, and only when its title is not empty.
        val n = notifications[0]

        if (TextUtils.isEmpty(n.title)) {
            return
        }
        chatNotifyView.setVisibility(View.VISIBLE)
        TranslationCaches.getLargeCache().translateInto(
            chatNotifyView.titleTV,
            n.title
        )
        chatNotifyView.setOnGroupClickAvoidRepeat {
            // Index 100 opens BrowserActivity with the title and description. Index 200 treats the
            // description as KActivity JSON, stores it with setActivityInfo and opens
            // ActivitiesActivity. Any other index does nothing.
            when (n.index) {
                100 -> //自定义browser
                    startActivityWithTransition(
                        BrowserActivity.newIntent(
                            getContext(), n.title, n.description
                        )
                    )
                200 -> //打开活动
                    try {
                        // A description that fails to parse is caught and printed, so the click
                        // has no effect.
                        val gson = Gson()
                        val activity = gson.fromJson(
                            n.description,
                            KActivity::class.java
                        )
                        val ctx = getContext()
                        if (ctx != null) {
                            ctx.setActivityInfo(
                                activity
                            )
                        }
                        getContext()?.startActivity(ActivitiesActivity.newIntent(getContext()))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                else -> {
                }
            }
        }
    }

    fun onVisible() {
        if (immersionBarEnabled()) {
            initImmersionBar()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onOptionsItemSelected would not receive the toolbar menu taps.
        setHasOptionsMenu(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a successful return from the login screen opened by startLogin, every row is
        // rebound so product cells can change with the user's state.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                UserActivity.firstRequestCode -> adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The order matters. Views come first, because initData reaches adapter,
        // productItemProvider and filterSectionView through reloadStand.
        rootView = LayoutInflater.from(context).inflate(R.layout.f_stand, null)
        initViews()
        initData()
        // These two calls run after initData because they depend on isHomeIndex, which initData
        // reads from the arguments.
        initSearchOrIndex()
        checkMsgStatus()
        return rootView
    }

    private fun initSearchOrIndex() {
        if (isHomeIndex) {
            showIndexToolbar()
        } else {
            showNormalToolbar("")
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Rebinds every row whenever the fragment is shown or hidden.
        adapter?.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        (activity as IndexActivity).selectSearchTab()
        return true
    }

    /**
     * 生成列表数据，去掉导航house.
     */
    fun buildItems(standRoom: KStandRoom): MutableList<BaseEntry> {
        // Removes navigation houses from the list. If several are present, the last one becomes
        // navigationHouse. If none is found, an empty house takes its place and the related button
        // is hidden.
        displayItems.clear()

        // remove navigation house.
        val standHouses =
            standRoom.standHouses
        val items = mutableListOf<KStandHouse>()
        for (house in standHouses) {
            if (house.showType == KStandHouse.Type.NAVIGATION_TYPE) {
                navigationHouse = house
                this.updateFilterVisibility()
            }
            if (house.showType != KStandHouse.Type.NAVIGATION_TYPE) {
                items.add(house)
            }
        }
        // Equal sizes mean no navigation house was removed.
        if (items.size == standRoom.standHouses.size) {
            val house = KStandHouse()
            navigationHouse = house
            this.updateFilterVisibility()
        }
        displayItems.clear()
        // Without a filter, the houses come first and the sticky bar is hidden. With a filter,
        // only products are shown. For example, 3 houses including one navigation house and 20
        // products give 2 houses plus 20 products, with houseCount 2.
        if (!hasFilter) {
            displayItems.addAll(items)
            houseCount = displayItems.size
            filterSectionView?.hide()
        } else {
            houseCount = 0
        }
        // productItemProvider is assigned in the adapter's init, so the adapter must exist before
        // the first build.
        productItemProvider.setPosition(houseCount)

        val collection =
            standRoom.productCollection
        // Products are always appended after the houses. An empty or missing collection adds
        // nothing.
        if (collection != null && !collection.products.isEmpty()) {
            displayItems.addAll(collection.products)
        }

        return displayItems
    }

    inner class ProviderMultiAdapter : BaseProviderMultiAdapter<BaseEntry>(),
        LoadMoreModule {
        /**
         * Each provider is registered for its own item type. The stand-item providers share
         * openStandItem as their click handler.
         */
        init {
            val providers = this
            addItemProvider(SingleImageItemProvider { this@StandFragment.openStandItem(it) })
            addItemProvider(BannerItemProvider(this@StandFragment
            ) { this@StandFragment.openStandItem(it) })
            addItemProvider(ImagesFlapTYPEItemProvider(
            ) { this@StandFragment.openStandItem(it) })
            // This also stores the product provider on the fragment, where buildItems later reads
            // it.
            productItemProvider =
                    ProductsItemProvider { product: Product, color: ProductColor, fromClick: Boolean ->
                        this@StandFragment.onProductSelected(
                            product,
                            color,
                            fromClick
                        )
                    }
            addItemProvider((productItemProvider))
            addItemProvider(ThreeImagesLeftItemProvider(
            ) { this@StandFragment.openStandItem(it) })
            addItemProvider(ThreeImgRightProvider(
            ) { this@StandFragment.openStandItem(it) })
            categoryItemProvider = CategoryItemProvider()
            categoryItemProvider?.let { providers.addItemProvider(it) }
            addItemProvider(UnsupportProvider())
        }

        /**
         * Houses are typed by their showType code and products by their type. Anything else, or a
         * conversion that returns null, gives -1.
         */
        override fun getItemType(data: List<BaseEntry>, position: Int): Int {
            val item: BaseEntry = data.get(position)
            if (item.isStandHouse) {
                val house = item.toStandHouse()
                return house?.showType?.code ?: -1
            }
            if (item.isProduct) {
                val product = item.toProduct()
                return product?.type ?: -1
            }
            return -1
        }
    }

    private fun onProductSelected(product: Product, color: ProductColor, fromClick: Boolean) {
        // A click opens the product detail with the chosen colour, after logging the event and
        // storing the detail parameter. Any other callback sends the user to login.
        if (fromClick) {
            TEventShop.list_skip_to_detail.addParam(
                "productId",
                product.productId
            ).commit(activity)
            val param: ShopDetailFragment.ProductDeitailParam =
                ShopDetailFragment.ProductDeitailParam(
                        product.productId, color.colorCode, false
                )
            val context = this.context
            if (context != null) {
                context.setProductDetailParam(
                    param
                )
            }
            startActivity(ShopActivity.createIntent(getContext(), param))
        } else {
            startLogin()
        }
    }

    /**
     * 选择顶部菜单分类.
     */
    private fun selectCategory(pos: Int) {
        // A category switch clears the facets, the selection, the badge and hasFilter before
        // reloading. reloadStand(false) keeps setFirstPage from resetting the title.
        currentCategory = categories[pos]
        facets.clear()
        selectedFacets.clear()
        filterSectionView?.setFilterBadge(0)
        hasFilter = false
        this.reloadStand(false)
    }

    private fun showIndexToolbar() {
        // The home toolbar shows the app name in upper case, inflates the shop menu and wires the
        // navigation menu to open chat.
        val title = TApkConfig.getAppName().uppercase()
        toolbar = initToolBar(title, false, layoutId = R.id.index_toolbar)
        toolbar?.inflateMenu(R.menu.menu_index_shop)
        setupNavigationMenu(this, toolbar, false) { openChat() }
    }

    private fun showNormalToolbar(title: String) {
        // The toolbar is built only after translation. A null translation leaves toolbar null.
        TranslationCaches.getSmallCache().translateText(title) { translated ->
            toolbar = translated?.let { super.initToolBarWithTitle(it, true) }
        }
    }

    private fun openChat() {
        val chatLauncher =
            ChatLauncher(
                context
        )
        chatLauncher.openChat(
            ChatFragment.ChatSourceType.USChatHomeSourceType.source_type,
            null
        )
    }

    private fun startLogin() {
        TEventIndex.user_login.commit(activity)
        // Uses UserActivity.firstRequestCode so that onActivityResult can rebind the list after
        // login.
        startActivityForResult(getUserIntent(USetting.US_LOGIN), UserActivity.firstRequestCode)
    }


    /**
     * 加载分类下的产品.
     *
     * @param animate 是否重置标题.
     */
    private fun reloadStand(animate: Boolean = true) {
        // Facets are cleared here even though selectedFacets is kept, and the sticky bar is hidden
        // after 100 ms.
        scrollTopButton?.hide()
        facets.clear()
        hideFilterDelayed()
        if (isHomeCategory()) {
            // The home Sale parent category is built from the cached config room, with no network
            // request.
            standRoom = ServiceLocator.configCache.standRoom
            updateCategoryProvider()
            val room = standRoom
            if (room != null) {
                // Paging continues after the cached products. The offset is maxNumber, or 30 when
                // it is missing, and pageIndex is offset divided by pageSize. For example,
                // maxNumber 60 with pageSize 30 gives pageIndex 2, so the next loadMore asks for
                // offset 60.
                pageParam.offset = room.productCollection?.maxNumber ?: 30
                pageIndex = pageParam.offset / pageParam.pageSize
                adapter?.loadMoreModule?.isEnableLoadMore = true
                standRoomId = room.standRoomId
                // Cached facets are used only when nothing is selected.
                if (selectedFacets.size <= 0) {
                    room.productCollection?.facets?.let { facets.addAll(it) }
                }
                adapter?.setList(buildItems(room))
                adapter?.notifyDataSetChanged()
            }
        } else {
            // On a first load of a non-home screen, currentCategory is not set yet, so the
            // argument's standRoomId is used.
            if (isHomeIndex || ::currentCategory.isInitialized) {
                standRoomId = currentCategory.standRoomId
            }
            refreshStand(animate)
        }
    }

    private fun checkMsgStatus() {
        // Only the home screen has the marquee. A custom notify text takes priority over system
        // notifications, and tapping it opens chat.
        if (!isHomeIndex)
            return

        val customNotify = getNotifyText()
        if (customNotify.isNotEmpty()) {
            chatNotifyView.setVisibility(View.VISIBLE)
            TranslationCaches.getLargeCache().translateInto(
                chatNotifyView.titleTV,
                customNotify
            )
            chatNotifyView.setOnGroupClickAvoidRepeat { openChat() }
        } else {
            checkSystemNotifications()
        }
        // Rebuilds the navigation menu, for example after the chat unread events below.
        updateToolbar()
    }

    private fun updateToolbar() {
        if (isHomeIndex) {
            setupNavigationMenu(this, toolbar, false) { openChat() }
        }
    }

    private fun hideFilterDelayed() {
        // Does nothing when handler is null. The 100 ms delay lets a show from a later scroll
        // event still be overridden by this hide.
        handler?.postDelayed(Runnable({
            filterSectionView?.hide()
        }), 100L)
    }

    fun createRequest(): StandRoomQuery {
        // Bundles the current page parameters, room id, sort and selection for webStandsQueryById.
        return StandRoomQuery(
            pageParam, standRoomId, sort, selectedFacets
        )
    }

    private fun loadSubCategories(): MutableList<KCategory> {
        val subCategories = mutableListOf<KCategory>()
        // Returns an empty list when there is no parent or when the lookup finds nothing.
        val parent = parentCategory ?: return subCategories
        val categoryLookup = CategoryLookup()
        val category = categoryLookup.findById(parent.categoryId)
        if (category != null) {
            subCategories.addAll(
                category.subCategories
            )
        }
        return subCategories
    }

    private fun loadCategories(): MutableList<KCategory> {
        val dataManager =
            StoreHolder.instance()
        // Reads the stored search categories, with an empty list as the default.
        val repertories = dataManager.get(
                AppKeys.getSearchCategories(),
                ArrayList<KCategory>()
        ) as List<KCategory>
        val hideCategories = mutableListOf<KCategory>()
        for (category in repertories) {
            // Keeps only the categories whose isDisplay is false. Sale is then inserted at index
            // 0.
            if (!category.isDisplay) {
                hideCategories.add(category)
            }
        }
        val initiatedCategories =
                mutableListOf<KCategory>()
        initiatedCategories.addAll(hideCategories)
        initiatedCategories.add(0, CategoryLookup().createSaleCategory())
        return initiatedCategories
    }

    private fun updateCategoryProvider() {
        // Nothing changes while the room is unset. With a filter active, or before currentCategory
        // exists, the provider gets a blank KCategory.
        if (isRoomUnset())
            return

        if (!hasFilter && ::currentCategory.isInitialized) {
            categoryItemProvider?.setCategory(currentCategory)
        } else {
            categoryItemProvider?.setCategory(KCategory())
        }
    }

    private fun showErrorMsg() {
        // The three hint strings are translated together. The result map is keyed by the original
        // text, which is why each original is used for the lookup.
        val text0 = getStringById(R.string.loading_hint_invalid_connection)
        val text1 = getStringById(R.string.loading_hint_check_internet)
        val text2 = getStringById(R.string.loading_hint_retry_now)
        TranslationCaches.getLargeCache().translateList(
                listOf(text0, text1, text2)
        ) { translateData: HashMap<String, String> ->
            emptyView = styleEmptyView(this, emptyView)
            emptyView?.let { view ->
                view.setTitle(translateData[text0])
                view.setMsg(translateData[text1])
                view.setImage(createIcon(this@StandFragment, Ionicons.Icon.ion_android_sad, 60, this@StandFragment.getFragmentColor(R.color.y_view_ripper)))
                view.setAction(
                    translateData[text2],
                    object : AvoidRepeatClickListener() {
                        override fun onAvoidRepeatClick(v: View) {
                            // Retry runs a full fresh query.
                            this@StandFragment.refreshStand()
                        }
                    }
                )

                view.showDefault()
            }
        }
    }

    private fun setToolbarTitle(title: String) {
        val group: ViewGroup? = toolbar
        val view = group?.findViewById<View>(R.id.toolbarTitle)
        (view as TextView).setText(title)
    }

    private fun showAdvertismentDialog() {
        val context = this.context
        // A null context gives a null date, which never equals currentDate.
        val date: String? = if (context != null) context.getCurrentDate(
        ) else null
        val currentDate = StringUtils.getCurrentTime()
        val loginBy = ServiceLocator.getUserManager().getLoginMethod()
        // The dialog appears only on the home Sale parent category, only with no login method, and
        // only when the stored date differs from today's value. Storing today's value first limits
        // it to once per value.
        if (isHomeCategory() && loginBy == UserInfo.UserLoginMethod.UserLoginMethodNone && !date.equals(currentDate)) {
            val ctx = this.context
            if (ctx != null) {
                ctx.setCurrentDate(currentDate)
            }

            // The dialog is posted 500 ms later through showDialogSafely.
            postDelayedHandler(500L) {
                AdvertiseDialogFragment().showDialogSafely(
                    fragmentManager,
                    AdvertiseDialogFragment::class.java.name
                )
            }
        }
    }

    override fun registerEventObservers() {
        super.registerEventObservers()
        // When unread chat is cleared or new chat arrives, the marquee is recomputed and, for the
        // clear event, the toolbar menu as well.
        LiveBus.observeBoolean(this, "CHAT_UNREAD_CLEANED") {
            checkMsgStatus()
            updateToolbar()
        }
        LiveBus.observeInt(this, "CHAT_UNREAD_NEW") {
            checkMsgStatus()
        }
    }

    open fun initViews() {
        // The order matters: the scroll button before the recycler, and the recycler before the
        // sticky bar, because each step uses views set up by the one before.
        initScrollTopButton()
        initRecycler()
        initStickyView()
        initChatNotify()

        emptyView = findView(R.id.f_stand_empty_view)
    }

    open fun initData() {
        val bundle = arguments
        if (bundle != null) {
            // A missing Bundle leaves the defaults, which are not home and an empty room id.
            isHomeIndex = bundle.getBoolean("isHomeIndex")
            standRoomId = bundle.getString("standRoomId")
        }
        // Categories must be resolved before showAdvertismentDialog and reloadStand, because both
        // call isHomeCategory, which reads currentCategory on the home screen.
        initCategoryViews()
        showAdvertismentDialog()
        reloadStand()
    }
}
