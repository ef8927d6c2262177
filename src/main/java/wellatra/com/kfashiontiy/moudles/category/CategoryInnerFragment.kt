/*
 * Shows one category's screen: a tab strip of the category's children, a header block of banners,
 * a category pager and sourcing shortcuts, and a two-column product grid with filtering, sorting
 * and load-more. onCreateView builds the category list first, then the toolbar and views, then
 * refreshList fills the grid. Tapping a tab runs selectCategory, which resets the filter state and
 * refreshes the headers and list. A home-sale category at parent level is filled from
 * ServiceLocator.getActivityCache() with no paging. Every other category pages through
 * queryProductInfoWithFacets, and pageInfo, pageIndex and queryGeneration are shared between the
 * first-page and next-page calls.
 */
package wellatra.com.kfashiontiy.moudles.category

import wellatra.com.kfashiontiy.moudles.base.applyDefaultOptions
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.ixlenor.falibrary.analysis.TEventIndex
import com.ixlenor.falibrary.analysis.TEventShop
import com.ixlenor.falibrary.entry.KActivity
import com.ixlenor.falibrary.entry.KCategory
import com.ixlenor.falibrary.entry.base.BaseEntry
import com.ixlenor.falibrary.entry.base.PageParams
import com.ixlenor.falibrary.entry.others.ShippingOption
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.entry.product.ProductColor
import com.ixlenor.falibrary.entry.product.ProductFacets
import com.ixlenor.falibrary.entry.product.ProductSort
import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.falibrary.utils.StringUtils
import com.ixlenor.falibrary.web.api.queryProductInfoWithFacets
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.product.ProductListRequest
import com.ixlenor.falibrary.web.product.ProductListResponse
import com.ixlenor.fawholesale.R
import com.google.gson.Gson
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.gyf.immersionbar.ImmersionBar
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getCurrentDate
import wellatra.com.kfashiontiy.extra.setCurrentDate
import wellatra.com.kfashiontiy.extra.setActivityInfo
import wellatra.com.kfashiontiy.extra.setProductDetailParam
import wellatra.com.kfashiontiy.extra.getNotifications
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.showDialogSafely
import wellatra.com.kfashiontiy.extra.bindFloatButtonWithRecyclerView
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.setupNavigationMenu
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.showTranslatedProgress
import wellatra.com.kfashiontiy.extra.styleEmptyView
import wellatra.com.kfashiontiy.moudles.activity.ActivitiesActivity
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.moudles.category.adpters.ActivityProductsItemProvider
import wellatra.com.kfashiontiy.moudles.category.adpters.ActivitySingleImgItemProvider
import wellatra.com.kfashiontiy.moudles.category.adpters.ProductsItemProvider
import wellatra.com.kfashiontiy.moudles.category.view.CategoryLoadMoreView
import wellatra.com.kfashiontiy.moudles.category.view.CategoryViewPager
import wellatra.com.kfashiontiy.moudles.chat.ChatFragment
import wellatra.com.kfashiontiy.moudles.chat.ChatLauncher
import wellatra.com.kfashiontiy.moudles.index.AdvertiseDialogFragment
import wellatra.com.kfashiontiy.moudles.index.IndexActivity
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopDetailFragment
import wellatra.com.kfashiontiy.moudles.shop.filter.FilterSectionView
import wellatra.com.kfashiontiy.moudles.shop.filter.FiltersPopupWindow
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.widgets.empty.MoEmptyView
import wellatra.com.kfashiontiy.widgets.notify.TiyNotifyView
import app.session.AppKeys
import app.session.ServiceLocator
import app.session.StoreHolder
import app.common.base.widget.click.AvoidRepeatClickListener
import app.event.bus.core.live.LiveBus
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abstracts.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abstracts.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abstracts.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * parentCategory is fixed for the fragment's life and decides the toolbar style, the tab list and
 * whether chat and system notices appear.
 */
class CategoryInnerFragment(
    private val parentCategory: KCategory
) : BaseFragment() {

    // ── Core state (populated during init) ─────────────────────────────────────
    private var categories: MutableList<KCategory> = mutableListOf()
    /**
     * BannerImageAdapter is constructed over this same list, so banner changes must mutate it in
     * place (clear plus addAll) and then notify the adapter. Assigning a new list would leave the
     * banner showing stale data.
     */
    val banners: MutableList<KActivity> = mutableListOf()

    /**
     * Sent with every product request. offset is reset to 0 for a first page and set to
     * pageInfo.pageSize * pageIndex after each successful page. For example, with pageSize 20,
     * after two pages the offset is 40.
     */
    var pageInfo: PageParams = PageParams(0, 20)
        private set
    /**
     * Count of pages loaded since the last first-page request, which is where it is zeroed.
     */
    private var pageIndex = 0
    /**
     * Bumped on every first-page request. loadNextPage captures it, so a next-page result that
     * comes back after a newer first page is discarded.
     */
    private var queryGeneration = 0
    /**
     * Not the request size. A page holding this many products or fewer is treated as the last:
     * three products ends paging, four keeps it on.
     */
    private val pageSize = 3

    /**
     * Facet options offered by the filter popup, taken from a first-page response only while no
     * facet is selected.
     */
    private var facets: MutableList<ProductFacets> = mutableListOf()
    /**
     * The facets the user picked in the popup, sent with every product request.
     */
    private var selectedFacets: MutableList<ProductFacets> = mutableListOf()
    var sort: ProductSort = ProductSort.ProductSortDefault
    /**
     * Set only by resolveCategories and selectCategory. It must be set before
     * showAdvertismentDialog, refreshSourcingView or any request reads it.
     */
    private lateinit var currentCategory: KCategory

    // ── Header views ─────────────────────────────────────────────────────────────
    private lateinit var bannerParent: View
    /**
     * Created in initBannerView. refreshBanners calls notifyDataSetChanged on it, so
     * initBannerView must run before refreshBanners.
     */
    private lateinit var bannerAdapter: BannerImageAdapter

    /**
     * Header view holding the category pager, added once in initViews.
     */
    private lateinit var categoryParent: View
    private lateinit var magicIndicator: MagicIndicator
    private var categoryPager: CategoryViewPager? = null
    /**
     * Keeps the tab strip's selected index in step when a title is tapped. It is attached in
     * initMagicIndicator.
     */
    private val navigator = FragmentContainerHelper()

    private var filterView: FilterSectionView? = null
    /**
     * True once the popup was applied with a non-zero count. While true, banners and list items
     * are left out, the category pager shows an empty KCategory, and the filter bar stays shown.
     */
    private var hasFilterApplied: Boolean = false

    /**
     * Header with the three sourcing shortcuts. It is added only for a home-sale category at
     * parent level.
     */
    private lateinit var sourcingParent: View
    private lateinit var chatNotifyView: TiyNotifyView

    // ── RecyclerView ─────────────────────────────────────────────────────────────
    private var recyclerView: RecyclerView? = null
    /**
     * Kept as a field so the scroll listener in initStickyView can read the first visible
     * position.
     */
    private lateinit var mGridManager: GridLayoutManager
    private var mAdapter: ProviderMultiAdapter? = null

    /**
     * Assigned inside ProviderMultiAdapter's init block, so it exists only after mAdapter is
     * constructed in initRecyclerView.
     */
    private lateinit var productItemProvider: ProductsItemProvider

    private var scrollTopButton: FloatingActionButton? = null
    private var emptyView: MoEmptyView? = null

    // ── Lifecycle ─────────────────────────────────────────────────────────────────

    fun onVisibleChanged() {
        // Reapplies the status bar style when the fragment becomes visible, but only if the base
        // class has immersion bar handling enabled.
        if (!immersionBarEnabled()) return
        initImmersionBar()
    }

    private fun loadToolbar() {
        val categoryName = parentCategory.categoryName
        // The index (home-sale) category gets the menu toolbar with the chat action. Any other
        // category gets a back-arrow toolbar with its translated name.
        if (isIndexCategory()) {
            showIndexToolbar()
        } else {
            showNormalToolbar(categoryName)
        }
    }

    // ── View initialization ───────────────────────────────────────────────────────

    fun initViews() {
        // Order matters here. The FAB must exist before initRecyclerView binds it to the list.
        // mAdapter must exist before headers are added. prepareCategories must already have set
        // categories and currentCategory.
        emptyView = findView(R.id.category_list_empty)
        showAdvertismentDialog()
        initMagicIndicator()
        initChatNotify()
        initScrollTopButton()
        initRecyclerView()
        initBannerView()
        initSourcingView()
        initCategoyViewPager()

        // Banner and category headers go in first, then the sourcing header only when the
        // parent-level home-sale view applies. refreshBanners then reinserts the banner at index 0
        // or removes it.
        mAdapter?.addHeaderView(bannerParent)
        mAdapter?.addHeaderView(categoryParent)
        if (isSubCategoryLevelSelected()) {
            mAdapter?.addHeaderView(sourcingParent)
        }
        refreshBanners()
    }

    fun initMagicIndicator() {
        magicIndicator = findView(R.id.magic_indicator)
        // With zero or one category there is nothing to switch between, so the strip is hidden and
        // no navigator is built.
        if (categories.size <= 1) {
            magicIndicator.visibility = View.GONE
            return
        }
        magicIndicator.visibility = View.VISIBLE
        val typeface: Typeface? = ResourcesCompat.getFont(requireContext(), R.font.font_regular_bold)
        magicIndicator.setBackgroundColor(ColorUtils.getColor(R.color.y_text_white))

        // Skim-over mode lets the titles scroll as a strip. The adapter reads categories live, so
        // getCount follows the list at the time the strip lays out.
        val commonNavigator = CommonNavigator(context)
        commonNavigator.isSkimOver = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int = categories.size

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.BLACK)
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                // Tab 0 is labelled with the translated word "Sale" rather than its category name.
                // loadDisplayCategories puts the sale category first in that slot.
                if (index == 0) {
                    TranslationCaches.largeCache.translateView(titleView, "Sale")
                } else {
                    TranslationCaches.largeCache.translateView(titleView, categories[index].categoryName)
                }
                titleView.setNormalColor(ColorUtils.getColor(R.color.y_text_desc))
                titleView.setSelectedColor(Color.BLACK)
                titleView.typeface = typeface
                // A tap first moves the indicator through navigator, then switches the content. No
                // pager drives the strip, so both steps are done here.
                titleView.setOnClickListener {
                    navigator.handlePageSelected(index)
                    selectCategory(index)
                }
                return titleView
            }
        }

        // The navigator must be set before attaching, so FragmentContainerHelper has a navigator
        // to forward selection to.
        magicIndicator.setNavigator(commonNavigator)
        navigator.attachMagicIndicator(magicIndicator)
    }

    /**
     * Marquee scrolling and the right arrow are set once. checkMsgStatus then decides whether the
     * bar is shown and what it says.
     */
    private fun initChatNotify() {
        chatNotifyView = findView(R.id.index_message_notify_chat)
        chatNotifyView.setMarquee(true)
        chatNotifyView.setRightArrowIcon()
        checkMsgStatus()
    }

    private fun initScrollTopButton() {
        scrollTopButton = findView(R.id.fab_scroll_top)
        scrollTopButton?.hide()
        // After jumping to the top, the button is hidden right away instead of waiting for the
        // scroll binding.
        scrollTopButton?.setOnClickListener {
            scrollToPosition()
            scrollTopButton?.hide()
        }
    }

    private fun isIndexCategory(): Boolean {
        return (parentCategory.categoryType == KCategory.typeHomeSale)
    }

    /**
     * Only the index category shows the notice bar. A pending chat notice takes precedence, and
     * system notifications are checked only when the notice text is empty.
     */
    private fun checkMsgStatus() {
        if (!isIndexCategory()) {
            return
        }
        val notify = getNotifyText()
        if (notify.isNotEmpty()) {
            chatNotifyView.visibility = View.VISIBLE
            TranslationCaches.largeCache.translateView(chatNotifyView.titleTV, notify)
            chatNotifyView.setOnClickAvoidRepeat {
                openChat()
            }
        } else {
            checkSystemNotifications()
        }
        updateToolbar()
    }

    /**
     * Sets up the filter and sort bar that floats over the list. The scroll listener decides its
     * visibility, and the popup and sort callbacks reload the first page with the new criteria.
     */
    private fun initStickyView() {
        filterView = findView(R.id.f_category_item_filter)
        filterView?.setTextPadding(top = 16f, bottom = 16f)
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The bounds check uses the adapter position from the layout manager against the
                // data size. An empty list or an out-of-range position leaves the bar as it is.
                val firstVisibleItemPosition = mGridManager.findFirstVisibleItemPosition()
                mAdapter?.let {
                    if (it.data.size <= 0 || firstVisibleItemPosition >= it.data.size || firstVisibleItemPosition < 0) {
                        return
                    }
                }
                val item = mAdapter?.getItem(firstVisibleItemPosition)
                if (item != null) {
                    // When the top item is not of type 1020 and no filter is applied, the bar is
                    // hidden after 100 ms. Otherwise it is shown right away. With an active
                    // filter, the bar is always shown while scrolling.
                    if (item.type != 1020 && !hasFilterApplied) {
                        handler?.postDelayed(Runnable { this@CategoryInnerFragment.filterView?.hide() }, 100L)
                    } else {
                        this@CategoryInnerFragment.filterView?.show()
                    }
                }
            }
        })
        filterView?.filterTV?.setOnClickListener {
            val activity = activity
            // The popup opens only when facets came back from an unfiltered first page. Otherwise
            // the tap does nothing.
            if (activity != null && facets.isNotEmpty()) {
                TEventShop.us_shop_list_filter.commit(context)
                // A new popup is built on every tap and given both the available and the currently
                // selected facets.
                rightPopWindow = FiltersPopupWindow()
                rightPopWindow.show(activity, facets, selectedFacets)
                val decorView = this.activity?.window?.decorView
                if (decorView != null) {
                    rightPopWindow.showAtLocation(decorView, 0, 0, 0)
                }

                // On apply, the selection list is replaced in place. A count of 0 clears the
                // filtered state, and the first page reloads with the default progress style.
                rightPopWindow.setApplyListener(object : FiltersPopupWindow.OnApplyListener {
                    override fun onApply(selectedFacetInfos: MutableList<ProductFacets>, count: Int) {
                        this@CategoryInnerFragment.selectedFacets.clear()
                        this@CategoryInnerFragment.selectedFacets.addAll(selectedFacetInfos)
                        this@CategoryInnerFragment.hasFilterApplied = count != 0
                        this@CategoryInnerFragment.filterView?.setFilterBadge(count)
                        this@CategoryInnerFragment.loadProductsPage(false)
                    }
                })
            }
        }

        // A new sort replaces the current one and restarts from the first page. The facet
        // selection is kept.
        filterView?.setOnSortListener {
            this@CategoryInnerFragment.sort = it
            this@CategoryInnerFragment.loadProductsPage(false)
        }
    }

    /**
     * Assigned only in the filter tap handler, so reading it before the first tap throws.
     */
    lateinit var rightPopWindow: FiltersPopupWindow

    private fun isSubCategoryLevelSelected(): Boolean {
        // Only a home-sale category at parent level counts. Such categories are shown from
        // ServiceLocator.getActivityCache(), without server paging or load-more.
        return if (currentCategory.categoryType == KCategory.typeHomeSale) {
            currentCategory.categoryLevel == KCategory.levelParent
        } else {
            false
        }
    }

    /**
     * Removing before re-adding keeps the sourcing header present at most once, and only while the
     * parent-level home-sale view applies.
     */
    private fun refreshSourcingView() {
        mAdapter?.removeHeaderView(sourcingParent)
        if (isSubCategoryLevelSelected()) {
            mAdapter?.addHeaderView(sourcingParent)
        }
    }

    /**
     * Shows the advertisement dialog at most once per stored date. It needs the parent-level
     * home-sale view, no login method, and a stored date that differs from
     * StringUtils.getCurrentTime(). The date is saved before the delayed show.
     */
    private fun showAdvertismentDialog() {
        val currentTime = context?.getCurrentDate()
        val date = StringUtils.getCurrentTime()
        val loginMethod = ServiceLocator.getUserManager().getLoginMethod()
        if (isSubCategoryLevelSelected() &&
            loginMethod == UserInfo.UserLoginMethod.UserLoginMethodNone &&
            !currentTime.equals(date)
        ) {
            context?.setCurrentDate(date)
            postDelayedHandler(500) {
                AdvertiseDialogFragment().showDialogSafely(fragmentManager, AdvertiseDialogFragment::class.java.name)
            }
        }
    }

    /**
     * The three hint strings are translated as one batch. The empty view is styled and filled only
     * in the callback, keyed by the untranslated strings.
     */
    private fun showErrorMsg() {
        val failContent = getStringById(R.string.loading_hint_invalid_connection)
        val errorContent = getStringById(R.string.loading_hint_check_internet)
        val reloadContent = getStringById(R.string.loading_hint_retry_now)
        TranslationCaches.largeCache.translateList(listOf(failContent, errorContent, reloadContent)) { translateData: HashMap<String, String> ->
            emptyView = styleEmptyView(emptyView)
            emptyView?.setTitle(translateData[failContent])
            emptyView?.setMsg(translateData[errorContent])
            emptyView?.setImage(createIcon(Ionicons.Icon.ion_android_sad, 60, getFragmentColor(R.color.y_view_ripper)))
            // Retry reloads the first page with the default refresh=true, so the translated
            // progress is used.
            emptyView?.setAction(translateData[reloadContent], object : AvoidRepeatClickListener() {
                override fun onAvoidRepeatClick(v: View) {
                    loadProductsPage()
                }
            })
            emptyView?.showDefault()
        }
    }

    /**
     * The menu inflated here is handled by onOptionsItemSelected, which sends any item to the
     * search tab.
     */
    private fun showIndexToolbar() {
        toolbar = initToolBar("NOVAMODE", false, layoutId = R.id.index_toolbar)
        toolbar?.inflateMenu(R.menu.menu_index_shop)
        setupNavigationMenu(this, toolbar, false) {
            openChat()
        }
    }

    private fun showNormalToolbar(setTitle: String) {
        TranslationCaches.titleCache.translateText(setTitle) {
            // The toolbar is assigned only when translation returns, and it stays null if the
            // translation is null.
            toolbar = if (it != null) super.initToolBarWithTitle(it, true) else null
        }
    }

    private fun openChat() {
        val fragmentHP = ChatLauncher(context)
        fragmentHP.openChat(ChatFragment.ChatSourceType.USChatHomeSourceType.source_type, null)
    }

    // ── Data loading ──────────────────────────────────────────────────────────────

    private fun loadProductsPage(refresh: Boolean = true) {
        // Starts a new first page. It clears the error view, swaps the progress style by refresh,
        // resets offset and pageIndex to zero, and bumps queryGeneration so in-flight next-page
        // results are dropped. Success goes through firstPageData. Failure shows the retry view
        // and passes the response to checkErrorResponse.
        emptyView?.hide()
        dismissProgress()
        if (refresh) {
            showTranslatedProgress(false)
        } else {
            showDefaultProgress()
        }
        pageInfo.offset = 0
        pageIndex = 0
        queryGeneration++
        context?.queryProductInfoWithFacets(buildProductRequest(), object : ResultCallback<ProductListResponse> {
            override fun onResult(response: ProductListResponse) {
                // A result that arrives after the fragment is detached is ignored entirely,
                // including the load-more state.
                if (!this@CategoryInnerFragment.isAttached()) return
                if (response.success) {
                    firstPageData(response)
                } else {
                    dismissProgress()
                    showErrorMsg()
                    checkErrorResponse(response)
                }
                // When no filter is active, the bar is hidden after any result. The scroll
                // listener shows it again when needed.
                if (!this@CategoryInnerFragment.hasFilterApplied) {
                    this@CategoryInnerFragment.filterView?.hide()
                }
                // Runs on both success and failure, so a load-more spinner left from an earlier
                // page stops.
                mAdapter?.loadMoreModule?.loadMoreComplete()
            }
        })
    }

    /**
     * Resets the visible state for the current category. The parent-level home-sale view is filled
     * synchronously from the activity cache with load-more off. Every other category turns
     * load-more on and requests the first page, and the list stays invisible until firstPageData
     * makes it visible.
     */
    private fun refreshList() {
        scrollTopButton?.hide()
        filterView?.hide()
        recyclerView?.visibility = View.INVISIBLE
        refreshSourcingView()
        if (isSubCategoryLevelSelected()) {
            val list = mutableListOf<BaseEntry>()
            list.addAll(ServiceLocator.getActivityCache().activities)
            mAdapter?.setList(list)
            // Cached activities are a fixed list, so load-more is turned off. The load-more
            // listener also skips this view.
            mAdapter?.loadMoreModule?.isEnableLoadMore = false
            recyclerView?.visibility = View.VISIBLE
            refreshCategoryPager()
            if (bannerParent.visibility == View.VISIBLE) {
            }
            mAdapter?.notifyDataSetChanged()
            return
        }
        mAdapter?.loadMoreModule?.isEnableLoadMore = true
        loadProductsPage()
    }


    /**
     * The category pager is inflated without a parent, because it becomes a header added by
     * initViews. Tapping a pager item opens that category in CategoryActivity.
     */
    private fun initCategoyViewPager() {
        categoryParent = LayoutInflater.from(requireContext()).inflate(R.layout.f_category_item_categories, null)
        categoryPager = categoryParent.findViewById(R.id.category_index_categories)
        categoryPager?.setClick {
            val message = "it.categoryName = " + it.categoryName
            openCategory(it)
        }
    }

    /**
     * Each of the three shortcuts opens a fixed category id. If CategoryLookup does not find the
     * id, the tap does nothing.
     */
    private fun initSourcingView() {
        sourcingParent = LayoutInflater.from(context).inflate(R.layout.index_shop_sale_sourcing, null)
        val tvTitle = sourcingParent.findViewById(R.id.index_sourcing_item_title) as TextView
        val tvLeft = sourcingParent.findViewById(R.id.index_sourcing_item_left) as TextView
        val tvRight = sourcingParent.findViewById(R.id.index_sourcing_item_right) as TextView
        val tvCenter = sourcingParent.findViewById(R.id.index_sourcing_item_center) as TextView
        TranslationCaches.largeCache.translateView(tvTitle, getStringById(R.string.product_sourcing_title))
        TranslationCaches.largeCache.translateView(tvLeft, getStringById(R.string.product_private_custom))
        TranslationCaches.largeCache.translateView(tvRight, getStringById(R.string.product_promotion_gift))
        TranslationCaches.largeCache.translateView(tvCenter, getStringById(R.string.product_sourcing_service))
        tvLeft.setOnClickListener {
            openCategoryById("3ad2f06718794bb6b2b5cfd5977346c7")
        }
        tvCenter.setOnClickListener {
            openCategoryById("8bb94ed6d4554207a7e4bec2558f5fa3")
        }
        tvRight.setOnClickListener {
            openCategoryById("d8e96d50d6df458091b1c33d2196da3e")
        }
    }

    /**
     * Nothing happens when the id is not found by CategoryLookup.
     */
    private fun openCategoryById(categoryId: String) {
        val category = CategoryLookup().findById(categoryId)
        if (category != null) {
            openCategory(category)
        }
    }

    /**
     * Builds the banner header. It is sized from the screen width and fed by the shared banners
     * list.
     */
    private fun initBannerView() {
        bannerParent = LayoutInflater.from(requireContext()).inflate(R.layout.f_category_item_banner, null)
        val bannerView = bannerParent.findViewById<View>(R.id.index_banner) as Banner<KActivity, BannerImageAdapter>
        bannerAdapter = BannerImageAdapter()
        // Height is the app screen width divided by 2.33. For example, 1080 px wide gives 463.5,
        // truncated to 463. The -1 width is MATCH_PARENT.
        val height: Double = com.blankj.utilcode.util.ScreenUtils.getAppScreenWidth().toDouble() / 2.33
        bannerView.setLayoutParams(ConstraintLayout.LayoutParams(-1, height.toInt()))
        // Registering this fragment as the lifecycle observer lets the banner library follow the
        // fragment's lifecycle for its auto-play.
        bannerView.setAdapter(bannerAdapter).addBannerLifecycleObserver(this)
            .setIndicator(CircleIndicator(context))
        bannerView.setOnBannerListener(OnBannerListener { data, position: Int ->
            this.onActivityClick(data as KActivity)
        })
        bannerView.start()
    }

    /**
     * activityType 1 opens the activity's URL in the browser screen with its title. Any other type
     * stores the activity through setActivityInfo and opens ActivitiesActivity, which is started
     * after the info is stored.
     */
    private fun onActivityClick(shopInfo: KActivity) {
        if (shopInfo.activityType != 1) {
            context?.setActivityInfo(shopInfo)
            startActivityWithTransition(ActivitiesActivity.newIntent(context))
            return
        }
        startActivityWithTransition(BrowserActivity.newIntent(context, shopInfo.activityTitle, shopInfo.activityUrl))
    }

    private fun openCategory(category: KCategory) {
        val intent = CategoryActivity.newIntent(context, category)
        context?.startActivity(intent)
    }

    /**
     * Only logged-in users reach the detail screen. The detail parameter, with productId, the
     * chosen colorCode and false, is both stored through setProductDetailParam and passed to
     * ShopActivity. Others are sent to login.
     */
    private fun onProductSelected(product: Product, selectedColor: ProductColor, isLogin: Boolean) {
        if (isLogin) {
            TEventShop.list_skip_to_detail.addParam("productId", product.productId).commit(activity)
            val detailParam = ShopDetailFragment.ProductDeitailParam(product.productId, selectedColor.colorCode, false)
            context?.setProductDetailParam(detailParam)
            startActivity(ShopActivity.createIntent(context, detailParam))
            return
        }
        startLogin()
    }

    /**
     * Logs the login event and starts the user screen for a result. onActivityResult rebinds the
     * list when this request code returns RESULT_OK.
     */
    private fun startLogin() {
        TEventIndex.user_login.commit(activity)
        startActivityForResult(getUserIntent(USetting.US_LOGIN), UserActivity.getFirstRequestCode())
    }

    /**
     * Builds a two-column grid. mGridManager is set before initStickyView, which reads it. The
     * adapter starts with an empty list, and load-more triggers loadNextPage except in the
     * parent-level home-sale view.
     */
    fun initRecyclerView() {
        recyclerView = findView(R.id.index_activity_recycler)
        val gridManager = GridLayoutManager(context, 2)
        this.mGridManager = gridManager
        gridManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Subtracting one turns an adapter position into a data index, with the single
                // header layout at adapter position 0. Product items take one of the two columns.
                // Anything else, or a null item, spans both.
                val item = mAdapter?.data?.get(position - 1)
                return if (item?.isProduct == true) 1 else 2
            }
        }
        recyclerView?.layoutManager = this.mGridManager
        mAdapter = ProviderMultiAdapter()
        recyclerView?.adapter = mAdapter
        mAdapter?.setList(mutableListOf<BaseEntry>())
        mAdapter?.loadMoreModule?.setOnLoadMoreListener(OnLoadMoreListener {
            if (!isSubCategoryLevelSelected()) {
                loadNextPage()
            }
        })
        mAdapter?.loadMoreModule?.loadMoreView = CategoryLoadMoreView()
        mAdapter?.loadMoreModule?.isAutoLoadMore = true
        // Auto load-more stays on even when the first page does not fill the screen.
        // loadNextPage's offset guard stops requests made before any page is loaded.
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = true
        initStickyView()
        bindFloatButtonWithRecyclerView(recyclerView, scrollTopButton)
    }

    /**
     * Fetches the page at pageInfo.offset and appends it. The request is skipped while the offset
     * is below pageInfo.pageSize, which is the case before a first page succeeds. For example,
     * with pageSize 20, an offset of 0 returns here and an offset of 20 fetches.
     */
    fun loadNextPage() {
        if (pageInfo.offset < pageInfo.pageSize) {
            return
        }
        // Captured before the request so the callback can tell whether loadProductsPage ran in the
        // meantime.
        val generation = queryGeneration
        context?.queryProductInfoWithFacets(
            buildProductRequest(),
            object : ResultCallback<ProductListResponse> {
                override fun onResult(response: ProductListResponse) {
                    // Results can arrive after detach, or after a newer first page, and are then dropped.
                    if (!this@CategoryInnerFragment.isAttached() || generation != queryGeneration) return
                    if (response.success) {
                        mAdapter?.addData(response.products)
                        // The offset moves only on success, so a failed page is requested again at
                        // the same offset on retry.
                        pageIndex++
                        pageInfo.offset = pageInfo.pageSize * pageIndex
                        mAdapter?.loadMoreModule?.loadMoreComplete()
                        // A page of pageSize (3) products or fewer ends paging: loadMoreEnd shows
                        // the end state in place of the spinner.
                        if (response.products.size <= pageSize) {
                            mAdapter?.loadMoreModule?.isEnableLoadMore = true
                            mAdapter?.loadMoreModule?.loadMoreEnd()
                        }
                    } else {
                        // Failure leaves pageIndex and offset unchanged and shows the load-more
                        // retry state.
                        mAdapter?.loadMoreModule?.loadMoreFail()
                    }
                }
            })
    }

    /**
     * With a filter applied, the pager gets an empty KCategory instead of the current one.
     */
    private fun refreshCategoryPager() {
        if (hasFilterApplied) {
            categoryPager?.setCategory(KCategory())
        } else {
            categoryPager?.setCategory(currentCategory)
        }
    }

    /**
     * Rebuilds the banner header. The parent-level home-sale view reloads banners from the
     * activity cache, while other views keep whatever firstPageData last stored. The header is
     * reinserted at index 0, so it stays first, only when banners exist and no filter is applied.
     */
    private fun refreshBanners() {
        mAdapter?.removeHeaderView(bannerParent)
        if (isSubCategoryLevelSelected()) {
            banners.clear()
            banners.addAll(ServiceLocator.getActivityCache().banners)
        }
        if (banners.size > 0 && !hasFilterApplied) {
            bannerParent.visibility = View.VISIBLE
            bannerAdapter.notifyDataSetChanged()
            mAdapter?.addHeaderView(bannerParent, 0)
        } else {
            bannerParent.visibility = View.GONE
            mAdapter?.removeHeaderView(bannerParent)
        }
    }

    /**
     * Switching tabs drops all facet state and the badge before the reload, so the previous
     * category's filters never go out with the new category's request.
     */
    private fun selectCategory(position: Int) {
        this.currentCategory = categories[position]
        this.facets.clear()
        this.selectedFacets.clear()
        this.filterView?.setFilterBadge(0)
        this.hasFilterApplied = false
        refreshBanners()
        refreshList()
    }

    // ── Helpers ───────────────────────────────────────────────────────────────────

    private fun firstPageData(response: ProductListResponse) {
        // Applies a successful first page. Load-more is enabled only if there are more than
        // pageSize (3) products. Facets are refreshed only when no facet is selected. Banners are
        // replaced, then the list is rebuilt: non-product list items first (unless filtered), then
        // products. pageIndex becomes 1 and the offset moves to one page.
        mAdapter?.loadMoreModule?.isEnableLoadMore = response.products.size > pageSize
        // While facets are selected, the facet list from the last unfiltered response is kept, so
        // the popup goes on offering the same options.
        if (pageInfo.offset == 0 && selectedFacets.size <= 0) {
            facets = response.facets
        }
        banners.clear()
        banners.addAll(response.bannerItems)
        refreshBanners()
        refreshCategoryPager()
        // Starts from the number of header views. For example, two headers and three list items
        // give 5, so setPosition gets 4. With a filter the list items are skipped: 2 gives 1.
        var position = mAdapter?.headerLayout?.childCount
        val listItems = mutableListOf<BaseEntry>()
        if (!hasFilterApplied) {
            listItems.addAll(response.listItems)
            position = position?.plus(listItems.size)
        }
        if (position != null) {
            productItemProvider.setPosition(position - 1)
        }
        listItems.addAll(response.products)
        // Always runs after a reset to zero, so pageIndex becomes 1. With pageSize 20, that sets
        // the offset to 20, which lets loadNextPage proceed.
        pageIndex++
        pageInfo.offset = pageInfo.pageSize * pageIndex
        mAdapter?.setList(listItems)
        dismissProgress()
        refreshSourcingView()
        recyclerView?.visibility = View.VISIBLE
        postDelayedHandler(300) {
            // Runs 300 ms later, after setList and the visibility change. Without a filter the
            // list goes to the top. With one, it scrolls to index response.listItems.size.
            scrollToPosition(if (hasFilterApplied) response.listItems.size else 0)
        }
    }

    /**
     * Defaults to the top. It is called by the scroll-to-top button and after a first page loads.
     */
    fun scrollToPosition(position: Int = 0) {
        recyclerView?.scrollToPosition(position)
    }

    /**
     * Always reports the back press as handled. With no filter bar, nothing further happens. An
     * open filter popup is closed first. Otherwise the fragment pops or finishes.
     */
    override fun onBackPressedSupport(): Boolean {
        val fv = filterView ?: return true
        if (fv.isPopupShowing()) {
            fv.dismissPopup()
        } else {
            popBackStackOrFinish()
        }
        return true
    }

    /**
     * Returns a copy of the parent's sub-categories as found by CategoryLookup, or an empty list
     * when the id is not found.
     */
    private fun getSubCategories(): MutableList<KCategory> {
        val list = mutableListOf<KCategory>()
        val categoryId = parentCategory.categoryId
        val findCategory = CategoryLookup().findById(categoryId)

        if (findCategory != null) {
            list.addAll(findCategory.subCategories)
        }
        return list
    }

    /**
     * Fills categories by the parent's type. Home-sale uses the stored display list, while
     * category-sale and normal use the looked-up sub-categories. A level-three parent also gets a
     * synthetic entry with its own id, level and type appended. Other types leave the list empty
     * apart from that entry.
     */
    private fun resolveCategories() {
        categories.clear()
        val type = parentCategory.categoryType
        if (type == KCategory.typeHomeSale) {
            categories = loadDisplayCategories()
        } else if (type == KCategory.typeCategorySale || type == KCategory.typeNormal  ) {
            categories = getSubCategories()
        }

        val categoryLevel = parentCategory.categoryLevel
        if(categoryLevel == KCategory.levelThree){
            val subLevel3 = KCategory()
            subLevel3.categoryId = parentCategory.categoryId
            subLevel3.categoryLevel = KCategory.levelThree
            subLevel3.categoryType = parentCategory.categoryType
            categories.add(subLevel3)
        }

        // Assumes at least one category. With an empty list, indexing [0] throws.
        currentCategory = categories[0]
    }

    /**
     * Reads the stored search categories, or an empty list if none are stored. Only entries whose
     * isDisplay is false are kept, and the sale category from CategoryLookup is inserted at index
     * 0, matching the "Sale" title of tab 0.
     */
    private fun loadDisplayCategories(): MutableList<KCategory> {
        val categories = StoreHolder.instance().get(AppKeys.searchCategories, mutableListOf<KCategory>())
        val result = mutableListOf<KCategory>()
        categories.forEach { category ->
            if (category.isDisplay) {
            } else {
                result.add(category)
            }
        }

        val displayCategories = mutableListOf<KCategory>()
        displayCategories.addAll(result)
        val saleCategory = CategoryLookup().createSaleCategory()
        displayCategories.add(0, saleCategory)

        return displayCategories
    }

    /**
     * Every request is built from the live state: the current category's id and level, pageInfo,
     * sort and selectedFacets.
     */
    private fun buildProductRequest(): ProductListRequest {
        return ProductListRequest(
            currentCategory.categoryId,
            pageInfo,
            currentCategory.categoryLevel,
            sort,
            selectedFacets
        )
    }

    // ── Lifecycle overrides ───────────────────────────────────────────────────────

    override fun initImmersionBar() {
        // Status bar uses the toolbar background color, with dark-mode text adjusted
        // automatically.
        ImmersionBar.with(this).apply {
            autoDarkModeEnable(true)
            statusBarColor(R.color.base_toolbar_bg)
        }.init()
    }

    /**
     * Unread chat events re-run the notice check, so the notice bar and toolbar follow the chat
     * state.
     */
    override fun registerEventObservers() {
        super.registerEventObservers()
        LiveBus.observeBoolean(this, "CHAT_UNREAD_CLEANED") {
            checkMsgStatus()
            updateToolbar()
        }
        LiveBus.observeInt(this, "CHAT_UNREAD_NEW") {
            checkMsgStatus()
        }
    }

    override fun onNavigationClick() {
        popBackStackOrFinish()
    }

    /**
     * On the index category, any menu item switches the host to its search tab. This cast requires
     * the host activity to be IndexActivity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (isIndexCategory()) {
            val indexActivity: IndexActivity = activity as IndexActivity
            indexActivity.selectSearchTab()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Rebinds all items whenever visibility toggles.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mAdapter?.notifyDataSetChanged()
    }

    private fun updateToolbar() {
        if (isIndexCategory()) {
            setupNavigationMenu(this, toolbar, false) { openChat() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful return from the login started by startLogin rebinds every item.
        if (resultCode == Activity.RESULT_OK && requestCode == UserActivity.getFirstRequestCode()) {
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Needed so the toolbar menu reaches onOptionsItemSelected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * The root is inflated without a container. The steps run in order: categories first, because
     * the toolbar, headers and advertisement check read them, then views, then the list load.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = LayoutInflater.from(context).inflate(R.layout.f_index_category, null)
        prepareCategories()
        loadToolbar()
        initViews()
        refreshList()
        return rootView
    }

    /**
     * Resolves the tab list and current category. The parent-level home-sale view also starts with
     * the cached banners.
     */
    fun prepareCategories() {
        resolveCategories()
        if (isSubCategoryLevelSelected()) {
            banners.addAll(ServiceLocator.getActivityCache().banners)
        }
    }

    /**
     * Fallback for the index notice bar when there is no chat notice. An empty list hides the bar,
     * while a null list or a first entry with an empty title leaves the bar as it was.
     */
    fun checkSystemNotifications(){

        if(!isIndexCategory()){
            return;
        }

        val context:Context = requireContext();
        val ls: List<ShippingOption>? = context.getNotifications()
        if (ls?.isEmpty() == true) {
            chatNotifyView.visibility = View.GONE
            return
        }
        // Only the first notification is shown. Its index picks the tap action: 100 opens the
        // browser with title and description, 200 parses description as a KActivity, and any other
        // index does nothing.
        if (ls != null && ls.isNotEmpty()) {
            val item = ls[0]
            if (TextUtils.isEmpty(item.title)) {
                return
            }
            chatNotifyView.visibility = View.VISIBLE
            TranslationCaches.largeCache.translateView(chatNotifyView.titleTV, item.title)
            chatNotifyView.setOnClickAvoidRepeat {
                when (item.index) {
                    100 -> {
                        startActivityWithTransition(BrowserActivity.newIntent(this.context, item.title, item.description))
                    }
                    200 -> {
                        try {
                            // A description that fails to parse is printed and ignored, and no
                            // screen opens.
                            val shopInfo = Gson().fromJson(item.description, KActivity::class.java)
                            this.context?.setActivityInfo(shopInfo)
                            this.context?.startActivity(ActivitiesActivity.newIntent(this.context))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    // ── Inner adapter ─────────────────────────────────────────────────────────────

    inner class BannerImageAdapter : BannerAdapter<KActivity, BannerImageAdapter.BannerImageHolder>(banners) {
        /**
         * Each banner page is a full-size ImageView stretched with FIT_XY to the height set in
         * initBannerView.
         */
        override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerImageHolder {
            val imageView = ImageView(parent.context)
            imageView.layoutParams = ViewGroup.LayoutParams(-1, -1)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            return BannerImageHolder(imageView)
        }

        /**
         * The image is loaded with the application context. When the fragment has no context, the
         * page stays empty.
         */
        override fun onBindView(holder: BannerImageHolder, data: KActivity, position: Int, size: Int) {
            val applicationContext = context?.applicationContext
            if (applicationContext != null) {
                ImageLoader.with(applicationContext).load(data.activityImg).applyDefaultOptions().into(holder.imageView)
            }
        }

        inner class BannerImageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
    }

    /**
     * Multi-type list adapter with built-in load-more. Each item's own type picks which of the
     * three providers binds it. Constructing it also sets productItemProvider on the fragment.
     */
    inner class ProviderMultiAdapter : BaseProviderMultiAdapter<BaseEntry>(), LoadMoreModule {
        init {
            addItemProvider(ActivitySingleImgItemProvider { onActivityClick(it) })
            addItemProvider(ActivityProductsItemProvider { onActivityClick(it) })
            // Product taps are routed with the product, the chosen color and the login flag to
            // onProductSelected.
            productItemProvider = ProductsItemProvider { product, color, isLogin ->
                onProductSelected(product, color, isLogin)
            }
            addItemProvider(productItemProvider)
        }

        override fun getItemType(data: List<BaseEntry>, position: Int): Int {
            return data[position].type
        }
    }

}
