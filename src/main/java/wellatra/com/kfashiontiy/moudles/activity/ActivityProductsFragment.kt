/*
 * Shows the products of one KActivity in a two-column grid, with an optional banner header, a
 * countdown and paged loading. onCreateView first reads the stored KActivity, then binds the
 * views, builds the list and requests the first page. That response replaces the KActivity and
 * retitles the toolbar. If the activity has already ended, the response shows a closed empty view;
 * otherwise it fills the list and starts the countdown. After that, the wrapper's load-more
 * listener fetches further pages through the same pageInfo, whose offset addProducts advances,
 * while isLoading and isLastPage decide whether another request may start.
 */
package wellatra.com.kfashiontiy.moudles.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixlenor.falibrary.analysis.TEventActivity
import com.ixlenor.falibrary.entry.KActivity
import com.ixlenor.falibrary.entry.base.PageParams
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.web.api.webOtherActivityByIdQuery
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.others.activity.ActivityDetailResponse
import com.ixlenor.falibrary.web.others.activity.ActivityProductsRequest
import com.ixlenor.fawholesale.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import app.session.ServiceLocator
import app.common.base.widget.click.AvoidRepeatClickListener
import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.extra.fastRecyclerView
import wellatra.com.kfashiontiy.extra.bindFloatButtonWithRecyclerView
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.showTranslatedProgress
import wellatra.com.kfashiontiy.extra.styleEmptyView
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.base.EmptyViewHelper
import wellatra.com.kfashiontiy.moudles.shop.ShopActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopDetailFragment
import wellatra.com.kfashiontiy.moudles.shop.adapter.ShopProductsAdapter
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.TiyUtils
import wellatra.com.kfashiontiy.widgets.empty.MoEmptyView
import wellatra.com.kfashiontiy.widgets.recyclerview.LoadMoreWrapperAdapter
import java.util.Calendar

class ActivityProductsFragment : BaseFragment() {

    /**
     * Counts the pages added since the last first-page load, and addProducts multiplies it by
     * pageInfo.pageSize to get the next offset.
     */
    private var pageCount: Int = 0
    lateinit var productRecycleView: RecyclerView
    lateinit var mListAdapterWrapper: LoadMoreWrapperAdapter
    lateinit var productAdapter: ShopProductsAdapter
    /**
     * Set when a page comes back empty, and from then on requestNextPage sends nothing.
     */
    private var isLastPage = false
    /**
     * Blocks a second next-page request while one is in flight, and it is cleared in the response
     * callback.
     */
    private var isLoading = false
    lateinit var pageInfo: PageParams
    lateinit var mDateCounter: DateCounterView
    private var emptyView: MoEmptyView? = null
    private var scrollTopButton: FloatingActionButton? = null

    private val spanCount = 2
    /**
     * Passed to ShopProductsAdapter at construction and afterwards only mutated in place by
     * addProducts.
     */
    private var products = ArrayList<Product>()
    /**
     * This private field shadows the Fragment's activity property, so the host activity is reached
     * through getActivity() throughout.
     */
    private var activity: KActivity? = null


    override fun onNavigationClick() {
        popBackStackOrFinish()
    }

    private fun initToolbar() {

        // The title is normalized, then translated asynchronously, and the toolbar is rebuilt only
        // inside the translation callback.
        TiyUtils.normalizeAndCapitalize(activity?.activityTitle)?.let {
            TranslationCaches.textCache().translateText(it) { translated ->
                toolbar = translated?.let { title -> initToolBarWithTitle(title, true) }
            }
        }


    }


    /**
     * fab_scroll_top 返回顶部
     */
    private fun initScrollTopButton() {
        scrollTopButton = findView<FloatingActionButton>(R.id.fab_scroll_top)
        // Starts hidden, and a click jumps the list to the first row and hides the button again.
        scrollTopButton?.hide()
        scrollTopButton?.setOnClickListener {
            productRecycleView.scrollToPosition(0)
            scrollTopButton?.hide()
        }
    }

    private fun initRecyclerView() {

        //初始化recycleView控件
        productRecycleView = findView<RecyclerView>(R.id.activity_recycleView)
        //获取RecyclerView的Context
        val recycleViewContext = getActivity()
        // The grid shows spanCount (2) products per row.
        val layoutManager = GridLayoutManager(recycleViewContext, spanCount)
        productRecycleView.setHasFixedSize(true)
        // 设置布局管理器
        productRecycleView.layoutManager = layoutManager
        // A product click first records the skip_to_detail event with the productId, then opens
        // the detail page with the chosen colour's code.
        productAdapter = ShopProductsAdapter(getActivity(), R.layout.f_shop_list_item, products, this) { productInfo, innerInfoColor ->
            TEventActivity.skip_to_detail
                    .addParam("productId", productInfo.productId)
                    .commit(getActivity())

            startActivity(ShopActivity.createIntent(context, ShopDetailFragment.ProductDeitailParam(productInfo.productId, innerInfoColor.colorCode, false)))
        }.apply {
            setHasStableIds(true)
        }
        // Header and footer rows live in this wrapper, which is why every notify goes to it rather
        // than to productAdapter.
        mListAdapterWrapper = LoadMoreWrapperAdapter(context, productAdapter, true)
        if (activity != null) {

            // A banner row is added only when the description URL is non-null and non-empty;
            // otherwise the list starts directly with products.
            if (activity?.activityDescUrl != null && activity?.activityDescUrl!!.isNotEmpty()) {
                val banner: View
                val layout = RelativeLayout(context)
                val headerView = ImageView(context).also {
                    banner = it
                }
                val params = RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT).also {
                    // Leaves a 3dp gap between the banner and the first product row.
                    it.bottomMargin = dpToPx(3f)
                }

                headerView.scaleType = ImageView.ScaleType.FIT_CENTER

                val glide = Glide.with(this)
                glide.load(activity?.activityDescUrl).into(headerView)

                layout.addView(banner, params)

                mListAdapterWrapper.addHeaderView(layout)
            }
        }
        // Reaching the end of the list asks for the next page, and requestNextPage ignores the
        // call while loading or after the last page.
        mListAdapterWrapper.setOnLoadMoreListener {
            requestNextPage()
        }
        //setAdapter
        productRecycleView.adapter = mListAdapterWrapper

        fastRecyclerView(productRecycleView)
        // Needs scrollTopButton, so initScrollTopButton must run before this method.
        bindFloatButtonWithRecyclerView(this, productRecycleView, scrollTopButton)

    }

    /**
     * Replaces the list on the first page (scrolling to the top and dropping old footers) or
     * appends on later pages, then updates the paging state.
     */
    private fun addProducts(newProducts: List<Product>, isFirstPage: Boolean) {

        if (isFirstPage) {
            products.clear()
            products.addAll(newProducts)

            productRecycleView.scrollToPosition(0)
            mListAdapterWrapper.clearFooterViews()
        } else {
            products.addAll(newProducts)
        }
        // The wrapper holds the header rows and nothing observes the inner adapter, so the
        // wrapper is told.
        mListAdapterWrapper.notifyDataSetChanged()

        // Only an empty page marks the end, so one extra request that returns nothing always
        // closes the list.
        isLastPage = newProducts.size <= 0
        // For example, with a pageSize of 20, the first page makes pageCount 1 and the offset 20,
        // and the next page makes them 2 and 40.
        pageCount++
        pageInfo.offset = pageInfo.pageSize * pageCount
        if (isLastPage) {
            mListAdapterWrapper!!.showNoMore()
        } else {
            mListAdapterWrapper!!.hideLoadMore()
        }

    }

    /**
     * Shows progress, hides the empty view and restarts paging from a fresh PageParams with
     * pageCount 0 before querying page one.
     */
    private fun loadFirstPage() {


        showTranslatedProgress(false)


        emptyView?.hide()
        pageInfo = PageParams()
        pageCount = 0

        context?.let {
            val activityId = activity?.activityId
            it.webOtherActivityByIdQuery(ActivityProductsRequest(pageInfo, activityId), object : ResultCallback<ActivityDetailResponse> {
                override fun onResult(response: ActivityDetailResponse) {

                    dismissProgress(this@ActivityProductsFragment)

                    // Stops here if the fragment has detached or no KActivity was stored, so no
                    // views are touched.
                    if (!isAttached() || activity == null) {
                        return
                    }

                    if (response.success) {

                        // The server's KActivity replaces the stored one, so the toolbar is
                        // rebuilt from its title.
                        activity = response.activity
                        initToolbar()
                        activity?.let {

                            // Both times are compared in whole seconds; an end time of 1,000,000
                            // ms (1000 s) against a current time of 1500 s counts as ended and
                            // shows the closed view, so no products are added and no countdown
                            // starts. An end time of 0 skips this check.
                            val currentTImeSec = Calendar.getInstance().timeInMillis / 1000
                            val endTime = it.activityEndTime
                            if (endTime > 0) {
                                val endTimeSec = endTime / 1000
                                if (endTimeSec <= currentTImeSec) {
                                    showEmptyView()
                                    return
                                }
                            }
                        }

                        addProducts(response.products, true)

                        // A missing KActivity gives 0 for both times.
                        mDateCounter.startCountdown(activity?.activityBeginTime ?: 0, activity?.activityEndTime ?: 0)

                    } else {
                        checkErrorResponse(this@ActivityProductsFragment, response)
                    }

                }

            })
        }
    }

    /**
     * Sends the next request with the pageInfo whose offset addProducts advanced last time.
     */
    private fun requestNextPage() {
        if (!isLoading) {
            if (!isLastPage) {
                isLoading = true

                context?.let {
                    val activityId = activity?.activityId
                    it.webOtherActivityByIdQuery(ActivityProductsRequest(pageInfo, activityId), object : ResultCallback<ActivityDetailResponse> {
                        override fun onResult(response: ActivityDetailResponse) {

                            if (!isAttached() || activity == null) {
                                return
                            }
                            dismissProgress(this@ActivityProductsFragment)
                            isLoading = false
                            if (response.success) {
                                addProducts(response.products, false)
                            } else {
                                // On failure, the footer switches to its error state and the
                                // product list stays as it was.
                                mListAdapterWrapper.showLoadError()
                                checkErrorResponse(this@ActivityProductsFragment, response)
                            }

                        }

                    })
                }
            }
        }
    }

    /**
     * All three texts are translated in one batch, and each falls back to its untranslated string
     * when the result map has no entry for it.
     */
    private fun showEmptyView() {

        val text1 = getStringById(R.string.activity_no_sale)
        val text2 = getStringById(R.string.activity_close_desc)
        val text3 = getStringById(R.string.activity_close_button)
        TranslationCaches.listCache().translateList(listOf(text1, text2, text3)) {
            // The callback may arrive after the host has gone, in which case nothing is bound.
            if (getActivity() == null ) {
                return@translateList
            }
            (EmptyViewHelper.bindEmptyWithContent(getActivity(), emptyView, it[text1] ?: text1, it[text2] ?: text2))?.apply {
                setImage(
                        createIcon(this@ActivityProductsFragment, Ionicons.Icon.ion_android_sad, 60, getFragmentColor(R.color.y_view_ripper))
                )
                // The button on this view closes the screen instead of reloading.
                setAction(it[text3] ?: text3, RetryClickListener())
                show(0)
            }


        }

    }


    /**
     * Must run before bindViews, since the banner check and the first request both read this
     * KActivity.
     */
    fun initActivity() {
        context?.let {
            activity = PrefExtra.getActivityInfo(it)
        }
    }

    /**
     * Order matters: the empty view and mDateCounter must exist before loadFirstPage's response
     * uses them, and the scroll button must exist before initRecyclerView.
     */
    fun bindViews() {

        emptyView = findView<MoEmptyView>(R.id.activity_list_empty)
        emptyView = styleEmptyView(this, emptyView)
        mDateCounter = findView<DateCounterView>(R.id.dateCounter)
        initScrollTopButton()
        initRecyclerView()
        loadFirstPage()


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK from the two UserActivity request codes refreshes the adapter with the
        // current user info.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {

                UserActivity.getFirstRequestCode(), UserActivity.getSecondRequestCode() -> {
                    productAdapter.onUserInfoChanged(ServiceLocator.getUserManager().getUserInfo())
                    mListAdapterWrapper.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = (inflater.inflate(R.layout.f_activity_products, null))
        initActivity()
        bindViews()
        // Sets the title from the stored KActivity, and the first-page response sets it again from
        // the server's copy.
        initToolbar()
        return rootView
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Unlike initToolbar, this uses the normalized title directly, with no translation step.
        toolbar = initToolBarWithTitle(TiyUtils.normalizeAndCapitalize(activity?.activityTitle), true)
        super.onHiddenChanged(hidden)

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Closes the screen through popBackStackOrFinish, and AvoidRepeatClickListener filters
     * repeated taps.
     */
    inner class RetryClickListener : AvoidRepeatClickListener() {
        override fun onAvoidRepeatClick(v: View) {
            popBackStackOrFinish()
        }
    }

}
