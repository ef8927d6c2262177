/*
 * Shows one product collection as a two-column grid that loads more products as the user scrolls,
 * with a filter popup and a sort control that both restart the query from the first page.
 * onCreateView inflates the layout, wires the views, then reads the arguments and calls
 * loadFirstPage. loadFirstPage resets the shared pager and pageIndex, bumps queryGeneration and
 * replaces the list through applyPageResult. loadNextPage appends pages and drops responses that
 * belong to an older generation. Tapping a product opens the detail screen, or the login screen
 * when the provider passes false.
 */
package wellatra.com.kfashiontiy.moudles.stand

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.ixlenor.falibrary.analysis.TEventIndex
import com.ixlenor.falibrary.analysis.TEventShop
import com.ixlenor.falibrary.entry.base.BaseEntry
import com.ixlenor.falibrary.entry.base.PageParams
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.entry.product.ProductColor
import com.ixlenor.falibrary.entry.product.ProductFacets
import com.ixlenor.falibrary.entry.product.ProductSort
import com.ixlenor.falibrary.web.api.webStandsProductQuery
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.stand.ProductCollectionQuery
import com.ixlenor.falibrary.web.stand.ProductCollectionResult
import com.ixlenor.fawholesale.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.extra.FragmentViewExtra
import wellatra.com.kfashiontiy.extra.bindFloatButtonWithRecyclerView
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.styleEmptyView
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.category.adpters.ProductsItemProvider
import wellatra.com.kfashiontiy.moudles.category.view.CategoryLoadMoreView
import wellatra.com.kfashiontiy.moudles.shop.ShopActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopDetailFragment
import wellatra.com.kfashiontiy.moudles.shop.filter.FilterSectionView
import wellatra.com.kfashiontiy.moudles.shop.filter.FiltersPopupWindow
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.widgets.empty.MoEmptyView
import app.common.base.widget.click.AvoidRepeatClickListener

/**
 *商品列表
 */
class StandProductCollectionFragment : BaseFragment() {

    /**
     * Set in the filter popup's apply callback: true only when at least one facet was selected.
     */
    private var filtersApplied:Boolean = false //是否已应用过filter
    private var pageIndex:Int = 0
    /**
     * Incremented by every loadFirstPage. loadNextPage captures it before its request and ignores
     * the response if a first-page load started meanwhile, so an old page is never appended to a
     * new filter or sort.
     */
    private var queryGeneration:Int = 0
    private var recyclerView : RecyclerView? = null
    private var adapter: ProviderMultiAdapter? = null
    private var scrollTopButton: FloatingActionButton? = null
    private var filterSection: FilterSectionView? = null
    private var emptyView: MoEmptyView? = null
    /**
     * Must be set in initRecyclerView before the scroll listener added in initFilterSection reads
     * it.
     */
    private lateinit var gridManager : GridLayoutManager

    lateinit var rightPopWindow: FiltersPopupWindow

    //request模型
    private var productCollectionId: String? = ""
    private var title: String? = ""
    /**
     * Facets offered in the filter popup. They are replaced only from unfiltered first-page
     * results, so choosing filters does not shrink the choices shown. The filter button does
     * nothing while this list is empty.
     */
    private var availableFacets:MutableList<ProductFacets> = mutableListOf<ProductFacets>()
    /**
     * Facets chosen in the popup. They are sent with every request built by createRequest, and
     * while any are chosen availableFacets is kept unchanged.
     */
    private var selectedFacets:MutableList<ProductFacets> = mutableListOf()
    var sort:ProductSort = ProductSort.ProductSortDefault //排序类型


    companion object {

        /**
         * 获取新的标准化的fragment实例
         */
        fun newInstance(productCollectionId : String, title : String): StandProductCollectionFragment {
            // Arguments are stored under the same two keys that initArguments reads back.
            val fragment = StandProductCollectionFragment();
            val bundle = Bundle()
            bundle.putString("productCollectionId",productCollectionId)
            bundle.putString("title",title)
            fragment.arguments=bundle
            return fragment
        }
    }

    private fun createRequest():ProductCollectionQuery{
        // Built from the live pager, sort and selectedFacets, so the offset sent is whatever the
        // last page load left in pager.offset.
        return ProductCollectionQuery(pager, productCollectionId, sort, selectedFacets)
    }

    /**
     * An offset of 0 means no page has loaded yet. After each successful page it becomes pageIndex
     * * 20, e.g. 20 after the first page and 40 after the second.
     */
    var pager = PageParams(0, 20)
    /**
     * A page with this many products or fewer (0 to 3) is treated as the last one and stops
     * further load-more requests.
     */
    private val pageSizeLimit: Int = 3
    private var items: MutableList<BaseEntry> = mutableListOf()

    private fun initScrollTopButton() {
        scrollTopButton = FragmentViewExtra.findView(this, R.id.fab_scroll_top)
        scrollTopButton?.hide() //默认隐藏

        // Jumps to position 0 and hides the button until the scroll binding shows it again.
        scrollTopButton?.setOnClickListener { scrollToPosition(); scrollTopButton?.hide() }
    }

    private fun initRecyclerView() {
        recyclerView = FragmentViewExtra.findView(this, R.id.f_stand_product_list)

        gridManager = GridLayoutManager(context, 2)
        gridManager?.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // 商品占一列，其余条目占满整行
            override fun getSpanSize(position: Int): Int {
                // With two spans, a product takes one column so two sit side by side. Any other
                // entry takes the full width of 2, and so does every position while the list is
                // empty.
                return if(adapter?.data?.run{ isNotEmpty() && get(position)?.isProduct == true }?:false) 1 else 2
            }
        })
        recyclerView?.layoutManager = gridManager
        adapter = ProviderMultiAdapter()
        recyclerView?.adapter = adapter

        // Fired by the load-more module near the end of the list; loadNextPage decides whether a
        // request is actually made.
        adapter?.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadNextPage() //加载下一页数据
            }
        })

        adapter?.loadMoreModule?.loadMoreView = CategoryLoadMoreView()
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = true
        // Needs scrollTopButton, which is why initScrollTopButton runs first in initViews.
        bindFloatButtonWithRecyclerView(this, recyclerView, scrollTopButton)
    }

    private fun initFilterSection() {
        filterSection = FragmentViewExtra.findView(this, R.id.f_stand_product_collection_filter)
        filterSection?.setTextPadding(0f,0f,16f,16f)

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val firstVisibleItemPosition = gridManager.findFirstVisibleItemPosition()
                adapter?.run {  if (data.size > 0 && firstVisibleItemPosition < data.size
                    && firstVisibleItemPosition < 0) {}
                }
            }
        })

        filterSection?.filterTV?.setOnClickListener {
            var activity = activity
            // The popup opens only when the fragment has an activity and facets have arrived from
            // a first page; before that a tap does nothing.
            if(activity != null && !availableFacets.isEmpty()){
                TEventShop.us_shop_list_filter.commit(context)
                // A new popup is created on each tap. It shows the full facet list with the
                // current selection and is placed at 0,0 on the window's decor view.
                rightPopWindow = FiltersPopupWindow()
                rightPopWindow.show(activity!!, availableFacets, selectedFacets)
                getActivity()?.window?.decorView?.let { rightPopWindow.showAtLocation(it, Gravity.NO_GRAVITY, 0, 0) }
                rightPopWindow.setApplyListener(object: FiltersPopupWindow.OnApplyListener {
                    override fun onApply(selectedFacetInfos: MutableList<ProductFacets>, count: Int) {
                        // The selection is replaced in place rather than reassigned, so
                        // createRequest and the next popup see the same list object.
                        selectedFacets.clear()
                        selectedFacets.addAll(selectedFacetInfos)
                        filtersApplied = selectedFacets.size != 0
                        filterSection?.setFilterBadge(count)
                        // Any change of filters restarts paging from offset 0, and count is shown
                        // as the badge on the filter button.
                        loadFirstPage()
                    }
                })
            }
        }

        filterSection?.setOnSortListener{ sort ->
            this@StandProductCollectionFragment.sort=sort
            // Changing the sort also restarts from the first page, keeping the current filters.
            loadFirstPage()
        }
    }

    /**
     * 执行第一页请求
     */
    fun loadFirstPage() {
        emptyView?.run { hide() }
        showDefaultProgress(this)
        // Offset and pageIndex must be reset before createRequest so that the request asks for the
        // first page.
        pager.offset = 0
        pageIndex = 0
        queryGeneration++
        val request = createRequest()
        context?.let {
            it.webStandsProductQuery(request, object : ResultCallback<ProductCollectionResult> {
                override fun onResult(t: ProductCollectionResult) {
                    // A response that arrives after the fragment is detached is dropped before any
                    // view is touched.
                    if(!isAttached()) { return; }
                    if (t.success) {
                        applyPageResult(t)
                    } else {
                        // On failure the list is left as it was, and the empty view shows a
                        // translated error with a retry action that calls loadFirstPage again.
                        showErrorView()
                        checkErrorResponse(this@StandProductCollectionFragment, t);
                    }
                    dismissProgress(this@StandProductCollectionFragment)
                    adapter?.loadMoreModule?.loadMoreComplete()
                }
            })
        }
    }

    fun loadNextPage() {
        // An offset below one page size means no first page has succeeded since the last reset, so
        // load-more is ended without a request.
        if (pager.offset < pager.pageSize) {
            adapter?.loadMoreModule?.loadMoreEnd()
            return
        }
        val request = createRequest()
        val generation = queryGeneration
        context?.let {
            it.webStandsProductQuery(request, object : ResultCallback<ProductCollectionResult> {
                override fun onResult(t: ProductCollectionResult) {
                    // Example: a next-page request sent under generation 2 is discarded if the
                    // user changed the sort and the generation is now 3.
                    if(!isAttached() || generation != queryGeneration) { return; }
                    if (t.success) {
                        // A success without a product list completes the load-more without
                        // advancing the page.
                        val collectionItem = t?.getProducts() ?: run {
                            adapter?.loadMoreModule?.loadMoreComplete()
                            return
                        }
                        adapter?.run { addData(collectionItem) }
                        pageIndex = pageIndex + 1
                        // After appending, pageIndex goes from 1 to 2 and offset becomes 40 with
                        // the default page size of 20.
                        pager.offset = pageIndex * pager.pageSize
                        adapter?.loadMoreModule?.loadMoreComplete()
                        // A page of 3 or fewer products ends load-more, so no further requests are
                        // made until a new first page loads.
                        if (collectionItem.size <= pageSizeLimit) {
                            adapter?.loadMoreModule?.isEnableLoadMore = true
                            adapter?.loadMoreModule?.loadMoreEnd()
                        }
                    } else {
                        adapter?.loadMoreModule?.loadMoreFail()
                        checkErrorResponse(this@StandProductCollectionFragment, t)
                    }
                }
            })
        }
    }

    /**
     * Called only from loadFirstPage's success path, where pager.offset is still 0, so the list is
     * replaced rather than appended.
     */
    private fun applyPageResult(result: ProductCollectionResult?){
        // Cleared on a first-page result, including a null one, when no facets are selected.
        if (selectedFacets.size <= 0) availableFacets.clear()
        if (result == null) { return }
        val collectionItem = result?.getProducts()

        // A short first page (3 items or fewer) turns load-more off. A missing product list leaves
        // it on.
        if (collectionItem != null && collectionItem.size <= pageSizeLimit){
            adapter?.loadMoreModule?.isEnableLoadMore = false
        } else {
            adapter?.loadMoreModule?.isEnableLoadMore = true
        }

        // Facets are taken only from an unfiltered query; while filters are selected, the previous
        // facet list stays in the popup.
        if(pager.offset == 0 && selectedFacets.size <= 0){
            availableFacets = result.getFacets() as MutableList<ProductFacets>
        }

        // Pre-increment: pageIndex goes from 0 to 1 before the multiply, so offset becomes 20 and
        // loadNextPage will fetch the second page.
        pager.offset = ++pageIndex * pager.pageSize //更新offset
        items.clear()
        collectionItem?.let { items.addAll(it) }
        // items was just cleared and refilled, so after a reload the adapter holds only this
        // page's products.
        adapter?.setList(items)
        adapter?.notifyDataSetChanged()

        // Returns to the top once the new list has had time to lay out, so a new filter or sort
        // starts from the first row.
        postDelayedHandler(300) { scrollToPosition() }
    }

    private fun showErrorView(){

        val hint1 = getStringById(this, R.string.loading_hint_invalid_connection)
        val hint2 = getStringById(this, R.string.loading_hint_check_internet)
        val hint3 = getStringById(this, R.string.loading_hint_retry_now)
        // The three hints are translated together, and each original string is also the key used
        // to read its translation back.
        val wordsToTranslates = listOf(
                hint1,hint2,hint3
        )

        // 翻译
        TranslationCaches.largeCache
                .translate(wordsToTranslates) { translateData ->
                    emptyView = styleEmptyView(this@StandProductCollectionFragment, emptyView)
                    emptyView?.run {
                        setTitle(translateData[hint1])
                        setMsg(translateData[hint2])
                        setImage(createIcon(this@StandProductCollectionFragment, Ionicons.Icon.ion_android_sad, 60, getFragmentColor(
                                this@StandProductCollectionFragment, R.color.y_view_ripper)))
                        setAction(translateData[hint3],object : AvoidRepeatClickListener() {
                            // Retry repeats the whole first-page load, which hides this view
                            // again.
                            override fun onAvoidRepeatClick(v: View) {loadFirstPage()}
                        })
                        showDefault()
                    }
                }
    }

    /**
     * 打开登录界面
     */
    private fun openLogin() {
        TEventIndex.user_login.commit(getActivity())
        val intent = getUserIntent(USetting.US_LOGIN)
        // onActivityResult uses this request code to recognise the return from login.
        startActivityForResult(intent, UserActivity.getFirstRequestCode())
    }

    private fun openProductDetail(product: Product, color: ProductColor, collected: Boolean) {
        // Only the true branch records the event and opens the detail screen; false goes to login
        // instead.
        if (collected) {
            TEventShop.list_skip_to_detail
                    .addParam("productId", product.productId)
                    .commit(getActivity())
            val param = ShopDetailFragment.ProductDeitailParam(product.productId, color.colorCode, false)
            // The detail parameters are saved to preferences as well as passed in the intent, and
            // the third argument is always false here.
            context?.let { PrefExtra.setProductDetailParam(it, param) }
            startActivity(ShopActivity.createIntent(context, param))
        } else {
            openLogin()
        }
    }

    override fun onNavigationClick() {
        popBackStackOrFinish();
    }

    fun initArguments() {
        arguments?.run {
            productCollectionId =getString("productCollectionId")
            title = getString("title")
        }
        // The toolbar is set up only when a title argument was present.
        title?.let { initToolBarWithTitle(it, true) }
        // Must come after the arguments are read, since createRequest uses productCollectionId.
        loadFirstPage()
    }

    /**
     * 初始化视图内容
     */
    fun initViews() {
        initScrollTopButton()
        initRecyclerView()
        initFilterSection()
        emptyView = FragmentViewExtra.findView(this, R.id.f_stand_product_collection_empty)
    }

    /**
     * 滚动到指定位置
     * @param position
     */
    fun scrollToPosition(position : Int = 0) {
        recyclerView?.run {
            scrollToPosition(position)
        }
    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // After a successful return from login, all rows are rebound without reloading any
            // data.
            if (requestCode == UserActivity.getFirstRequestCode()) {
                // user login
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_product_collection, null)
        // initViews must run before initArguments, because loadFirstPage uses the adapter and
        // empty view that initViews creates.
        initViews();
        initArguments();
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * 商品列表适配器
     */
    inner class ProviderMultiAdapter(): BaseProviderMultiAdapter<BaseEntry>(),LoadMoreModule{
        init {
            // The provider's click callback hands the product, the color and the flag straight to
            // openProductDetail.
            addItemProvider(ProductsItemProvider({product, color, collected -> openProductDetail(product, color, collected) }))
        }

        override fun getItemType(data: List<BaseEntry>, position: Int): Int {
            val entry = data[position]
            // A product uses its own type to pick a provider. Other entries get -1, and so does a
            // product whose toProduct gives null.
            return if(entry.isProduct) entry.toProduct()?.type?:-1 else -1
        }
    }


}
