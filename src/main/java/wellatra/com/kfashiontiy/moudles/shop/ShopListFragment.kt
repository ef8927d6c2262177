/*
 * Shows a two-column grid of products for the current search query and lets the user sort, filter
 * by facets and page through the results. onCreateView reads the query condition, creates a fresh
 * PageParams, wires the views and fires the first request through loadProducts.
 * applyProductResponse then fills the list and caches the facets, and loadNextPage appends later
 * pages. Paging state is shared through pageInfo.offset and pageIndex, and loadGeneration lets
 * late next-page replies be discarded. Sort and filter changes rewrite productSort or
 * selectedFacets and restart from the first page.
 */
package wellatra.com.kfashiontiy.moudles.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.ixlenor.fawholesale.R
import com.ixlenor.falibrary.analysis.TEventIndex
import com.ixlenor.falibrary.analysis.TEventShop
import com.ixlenor.falibrary.entry.base.BaseEntry
import com.ixlenor.falibrary.entry.base.PageParams
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.entry.product.ProductColor
import com.ixlenor.falibrary.entry.product.ProductFacets
import com.ixlenor.falibrary.entry.product.ProductSort
import com.ixlenor.falibrary.entry.user.UserGender
import com.ixlenor.falibrary.web.api.querySearchProducts
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.product.ProductListQuery
import com.ixlenor.falibrary.web.product.ProductSearchResult
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.addCartMenuItem
import wellatra.com.kfashiontiy.extra.bindFloatButtonWithRecyclerView
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.createActionIconWithDefaults
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getQueryCondition
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.setProductDetailParam
import wellatra.com.kfashiontiy.extra.showProgressDialog
import wellatra.com.kfashiontiy.extra.showTranslatedProgress
import wellatra.com.kfashiontiy.extra.styleEmptyView
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.base.EmptyViewHelper
import wellatra.com.kfashiontiy.moudles.category.adpters.ProductsItemProvider
import wellatra.com.kfashiontiy.moudles.category.view.CategoryLoadMoreView
import wellatra.com.kfashiontiy.moudles.index.IndexCartFragment
import wellatra.com.kfashiontiy.moudles.search.SearchTagsFragment
import wellatra.com.kfashiontiy.moudles.shop.filter.FilterSectionView
import wellatra.com.kfashiontiy.moudles.shop.filter.FiltersPopupWindow
import wellatra.com.kfashiontiy.moudles.shop.list.QueryCondition
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.widgets.empty.MoEmptyView

class ShopListFragment : BaseFragment() {
    /**
     * Count of pages already applied; the offset is always pageSize * pageIndex, so with a page
     * size of 20, two applied pages give offset 40.
     */
    private var pageIndex = 0
    /**
     * Bumped by every loadProducts; loadNextPage compares its captured value against this to drop
     * replies that belong to an older query.
     */
    private var loadGeneration = 0
    private var emptyView: MoEmptyView? = null
    lateinit var pageInfo: PageParams
    private var queryCondition: QueryCondition? = null

    lateinit var productRecycleView: RecyclerView
    private lateinit var filtersView: FilterSectionView
    private var scrollTopButton: FloatingActionButton? = null
    lateinit var rightPopWindow: FiltersPopupWindow
    private var adapter: ProviderMultiAdapter? = null
    var productSort: ProductSort = ProductSort.ProductSortDefault
    private var selectedFacets: MutableList<ProductFacets> = mutableListOf()
    private var allFacets: MutableList<ProductFacets> = mutableListOf()
    /**
     * A page with this many products or fewer is treated as the last page: 3 products stop
     * load-more, 4 keep it going.
     */
    private val pageSizeLimit = 3
    var userGender = UserGender(UserGender.UserSex.UserSexNone,"")
    var recommendBrands = mutableListOf<ProductFacets>()
    /**
     * Handles only a first-page reply, so it replaces the list instead of appending; an empty
     * result clears the grid and shows the empty view.
     */
    private fun applyProductResponse(result: ProductSearchResult){

        if(result.getProducts().isEmpty()){
            adapter?.setList(mutableListOf())
            showEmptyView()
        }else{
            filtersView.visibility = View.VISIBLE
            if(result.getProducts().size <= pageSizeLimit){
                adapter?.loadMoreModule?.isEnableLoadMore = false
            }else{
                adapter?.loadMoreModule?.isEnableLoadMore = true
            }
            //过滤器
            val facetsList = result.getFacets()
            if(facetsList != null){
                // Facets are cached only from the first page and only once, so the filter popup
                // keeps offering the full set even after filtered reloads that ask for no facets.
                if(pageInfo.offset == 0 && allFacets.isEmpty()){
                    allFacets.clear()
                    allFacets.addAll(facetsList)
                }
            }
            val productList = ArrayList(result.getProducts())
            // Moves the paging state past the page just shown so loadNextPage requests the
            // following one.
            pageIndex ++
            pageInfo.offset = pageInfo.pageSize * pageIndex
            adapter?.setList(productList)
            productRecycleView.visibility = View.VISIBLE
        }
    }

    private fun createProductRequest():ProductListQuery{
        // Facets are requested only for an unfiltered first page, for example offset 0 with no
        // facets selected; once a filter is applied this is false.
        val createEntry = pageInfo.offset == 0 && selectedFacets.size <= 0
        return ProductListQuery(pageInfo,
                queryInput = queryCondition?.queryInput,
                queryCondition = productSort,
                filters = selectedFacets,
                returnFacets = createEntry)
    }

    private fun initFiltersView(){
        filtersView = findView(R.id.product_list_filters)
        filtersView.setTextPadding(right = 16f, bottom = 16f)
        // Tapping the filter label does nothing until a reply has filled allFacets.
        filtersView.filterTV.setOnClickListener{
            activity?.let {
                if(allFacets.isNotEmpty()){
                    TEventShop.us_shop_list_filter.commit(context)
                       // A new popup is built on every tap, seeded with all facets and the current
                       // selection, and shown over the activity's decor view.
                       rightPopWindow = FiltersPopupWindow()
                          rightPopWindow.show(it,allFacets,selectedFacets)
                          activity?.window?.decorView?.let { it1 ->
                                 rightPopWindow.showAtLocation(it1, Gravity.NO_GRAVITY, 0, 0)
                          }
                        rightPopWindow.setApplyListener(object :FiltersPopupWindow.OnApplyListener{
                        override fun onApply(selectedFacetInfos: MutableList<ProductFacets>, badge: Int) {
                            // The list is refilled in place because createProductRequest passes
                            // this same list as the filters.
                            selectedFacets.clear()
                            selectedFacets.addAll(selectedFacetInfos)
                            filtersView.setFilterBadge(badge)
                            // Passing false shows the plain progress dialog instead of the
                            // translated one used for the first load.
                            loadProducts(false)
                        }
                    })
                }
            }
        }
        // A new sort keeps the selected filters and reloads from the first page.
        filtersView.setOnSortListener {
            productSort = it
            loadProducts(false)
        }
    }

    private fun initScrollTopButton(){
        scrollTopButton = findView(R.id.fab_scroll_top)
        scrollTopButton?.hide()
        // Jumps straight to the first item and hides the button until scrolling shows it again.
        scrollTopButton?.setOnClickListener{
            productRecycleView.scrollToPosition(0)
            scrollTopButton?.hide()
        }
    }

    private fun initRecyclerView(){
        productRecycleView = findView(R.id.product_list_recycleView)
        val layoutManager = GridLayoutManager(activity, 2)
        productRecycleView.layoutManager = layoutManager
        adapter = ProviderMultiAdapter()
        productRecycleView.adapter = adapter
        adapter?.setList(mutableListOf())
        // Reaching the end of the grid calls loadNextPage automatically, even when the first page
        // does not fill the screen.
        adapter?.loadMoreModule?.setOnLoadMoreListener { loadNextPage() }
        adapter?.loadMoreModule?.loadMoreView = CategoryLoadMoreView()
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = true
        // Needs scrollTopButton to be found already, which is why initViews runs
        // initScrollTopButton before this.
        bindFloatButtonWithRecyclerView(productRecycleView, scrollTopButton)
    }

    /**
     * Starts a fresh query: it resets the paging state, bumps loadGeneration so pending next-page
     * replies are ignored, and replaces the grid with the first page.
     */
    private fun loadProducts(showDialog:Boolean = true) {
        scrollTopButton?.hide()
        emptyView?.hide()
        // Closes any progress dialog still open so that only one is shown.
        dismissProgress()
        if(showDialog){
            showTranslatedProgress(cancelable = false)
        }else{
            showProgressDialog(cancelable = false)
        }
        pageInfo.offset = 0
        pageIndex = 0
        loadGeneration ++
        context?.let {
            querySearchProducts(it , createProductRequest(), object :ResultCallback<ProductSearchResult>{
                override fun onResult(result: ProductSearchResult) {
                    // Replies that arrive after the fragment is detached are ignored.
                    if(!isAttached()){return}
                    if(result.success){
                        applyProductResponse(result)
                    }else{
                        checkErrorResponse(result)
                    }
                    dismissProgress()
                    // Clears any loading or failed load-more state left over from the previous
                    // query.
                    adapter?.loadMoreModule?.loadMoreComplete()
                }
            })
        }
    }

    /**
     * Translates the default empty-state title and falls back to the original text when the
     * translator returns null, then shows a sad-face icon.
     */
    private fun showEmptyView(){
        val defValue = getStringById(R.string.emptydata_title)
        TranslationCaches.getTranslator().translateTextWithDefaults(defValue){
            EmptyViewHelper.bindEmpty(activity,emptyView, it ?: defValue)
            emptyView?.run {
                this.setImage(this@ShopListFragment.createIcon(
                        Ionicons.Icon.ion_android_sad, 60, this@ShopListFragment.getFragmentColor(R.color.y_view_ripper)
                ))

                showDefault()
            }
        }
    }

    /**
     * The login screen is opened for a result; onActivityResult uses the same request code to
     * refresh the grid after a successful login.
     */
    private fun openLoginPage(){
        TEventIndex.user_login.commit(activity)
        val intent = getUserIntent(USetting.US_LOGIN)
        startActivityForResult(intent,UserActivity.firstRequestCode)
    }

    /**
     * Called by the item provider: when itemViewClick is true it opens the product detail,
     * otherwise it opens login. The detail parameters are stored on the context and also passed in
     * the intent.
     */
    private fun openProductDetail(productInfo: Product,colorInfo: ProductColor,itemViewClick: Boolean) {
        if(itemViewClick){
            TEventShop.list_skip_to_detail.addParam("productId",productInfo.productId).commit(activity)
            val detailFragmentParam = ShopDetailFragment.ProductDeitailParam(productInfo.productId,colorInfo.colorCode,false)
            context?.setProductDetailParam(detailFragmentParam)
            startActivity(ShopActivity.createIntent(context,detailFragmentParam))
        }else{
            openLoginPage()
        }
    }

    /**
     * Opens the search tags screen with a back button; the query argument is not forwarded.
     */
    private fun openSearch(query: String?){
        val searchFragment = SearchTagsFragment()
        searchFragment.setShowBackButton(true)
        startFragment(searchFragment,2)
    }

    /**
     * Runs on every resume as well as at creation, so the title follows the query condition
     * currently held by the context; with no condition the title is shown but has no text or click
     * handler.
     */
    fun initSearchToolBar(){
        queryCondition = context?.getQueryCondition()

        // toolbar title
        val toolBarTitle = findView<TextView>(R.id.toolbarTitle)
        toolBarTitle.visibility = View.VISIBLE
        queryCondition?.run {
            toolbar = (super.initToolBarWithTitle(this.queryInput,true))

            // Tapping the title goes back to search.
            toolBarTitle.setOnClickAvoidRepeat{
                openSearch(this.queryInput)
            }
        }
    }

    /**
     * Order matters: the scroll button must exist before the recycler binds it, and the first load
     * runs only after the adapter and filters are wired.
     */
    fun initViews(){
        emptyView = findView(R.id.shop_list_empty)
        emptyView = styleEmptyView(emptyView)
        initScrollTopButton()
        initRecyclerView()
        initFiltersView()
        loadProducts()
    }

    /**
     * An offset below pageSize means no page has been applied yet (offset 0), so there is nothing
     * to continue from.
     */
    fun loadNextPage(){
        if(pageInfo.offset < pageInfo.pageSize){ return }
        val generation = loadGeneration
        context?.let {
            querySearchProducts(it , createProductRequest(), object :ResultCallback<ProductSearchResult>{
                override fun onResult(result: ProductSearchResult) {
                    if(!isAttached()){return}
                    // A loadProducts that ran while this request was in flight makes the reply
                    // stale, so it is dropped.
                    if(generation != loadGeneration){return}
                    if(result.success){
                        adapter?.addData(result.getProducts())
                        pageIndex ++
                        pageInfo.offset = pageInfo.pageSize * pageIndex
                        adapter?.loadMoreModule?.loadMoreComplete()
                        // A short page ends paging; load-more is re-enabled just before
                        // loadMoreEnd, which shows the end-of-list state.
                        if(result.getProducts().size <= pageSizeLimit){
                            adapter?.loadMoreModule?.isEnableLoadMore = true
                            adapter?.loadMoreModule?.loadMoreEnd()
                        }
                    }else{
                        // The offset is left unchanged, so a retry asks for the same page again.
                        adapter?.loadMoreModule?.loadMoreFail()
                    }
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        initSearchToolBar() // refresh toolbar status
    }

    /**
     * Finishes the activity when this is the last back-stack entry, otherwise pops one fragment.
     */
    override fun onNavigationClick() {
        if(activity==null){ return }
        activity?.run {
            (this.supportFragmentManager.backStackEntryCount <= 1).also {
                if(it) finish() else pop()
            }
        }
    }

    /**
     * Must run before initViews, because loadProducts writes to pageInfo, which is lateinit.
     */
    fun initPageInfo() {
        recommendBrands = mutableListOf()
        pageInfo = PageParams()
    }

    /**
     * After a successful return from login, all items are rebound so their display can reflect the
     * new login state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == UserActivity.firstRequestCode){
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent; the view is attached through wrapRootView instead.
        rootView = (inflater.inflate(R.layout.f_shop_list,null))
        //toolbar
        initSearchToolBar()
        initPageInfo()
        //index view
        initViews()
        return wrapRootView(rootView)
    }

    /**
     * Item id 2 is the search action added in onPrepareOptionsMenu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            2 ->{
                openSearch("")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The menu is rebuilt on every prepare: first the cart item, then search as group 1, id 2,
     * order 1, always shown as an action.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.clear()
        addCartMenuItem(menu, false){
            TEventShop.list_skip_to_cart.commit(activity)
            startFragment(IndexCartFragment.newInstance(true), 2)
        }
        menu.add(1,2,1, getStringById(R.string.menu_search))
                .setIcon(createActionIconWithDefaults(Ionicons.Icon.ion_ios_search_strong, getFragmentColor(R.color.base_toolbar_title))).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Takes each row's view type from the entry's own type field and registers one product
     * provider whose clicks go to openProductDetail; implementing LoadMoreModule is what makes
     * loadMoreModule available.
     */
    inner class ProviderMultiAdapter: BaseProviderMultiAdapter<BaseEntry>(),LoadMoreModule {
        override fun getItemType(data: List<BaseEntry>, position: Int): Int {
            return data[position].type
        }
        init {
            addItemProvider(ProductsItemProvider{ product, color, itemViewClick ->
                openProductDetail(product,color,itemViewClick)
            })
        }
    }
}
