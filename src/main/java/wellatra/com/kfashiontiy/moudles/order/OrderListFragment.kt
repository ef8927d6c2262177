/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh and load-more.
 * onCreateView computes the thumbnail size and then calls initViews, which wires the swipe layout
 * and recycler before the first query, because the query callbacks use both. queryFirstPage resets
 * the offset and replaces the orders list. queryNextPage appends to the list and is guarded by the
 * loading and noMoreData flags; both queries finish in refreshAdapterWrapper. The companion
 * refresh flag is set by the pay and delete actions and cleared by a successful first-page load,
 * and onResume and onHiddenChanged reload the list while it is set.
 */
package wellatra.com.kfashiontiy.moudles.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.layout.LinearBuilder
import app.session.StoreHolder
import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.ixlenor.falibrary.analysis.TEventOrder
import com.ixlenor.falibrary.entry.order.TiyOrder
import com.ixlenor.falibrary.entry.base.PageParams
import com.ixlenor.falibrary.entry.product.ProductImage
import com.ixlenor.falibrary.utils.DateUtils
import com.ixlenor.falibrary.web.api.WebOrderFacade
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.order3.OrderQuery
import com.ixlenor.falibrary.web.order3.TiyOrderQuery
import com.ixlenor.falibrary.web.order2.OrderStatusRequest
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import app.event.bus.core.live.LiveBus
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.setOrderDetail
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.showPositiveTextDialog
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.extra.styleEmptyView
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.moudles.cart.CartActivity
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.widgets.empty.MoEmptyView
import wellatra.com.kfashiontiy.widgets.recyclerview.ClickEnableSwipeLayout
import wellatra.com.kfashiontiy.widgets.recyclerview.HeaderFooterWrapperAdapter
import wellatra.com.kfashiontiy.widgets.recyclerview.LoadMoreWrapperAdapter
import java.util.Date
import java.util.Locale

class OrderListFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private var emptyView: MoEmptyView? = null

    private lateinit var adapter: OrderAdapter
    private lateinit var swipeLayout: ClickEnableSwipeLayout
    /**
     * Becomes true when a response holds fewer than pageSize orders, which stops queryNextPage
     * from asking the server again.
     */
    private var noMoreData: Boolean = false
    /**
     * True while a next-page request is in flight, so repeated load-more callbacks do not send
     * duplicate requests.
     */
    private var loading = false
    /**
     * Width and height in pixels for each product thumbnail; computeImageSize sets it before any
     * row is bound.
     */
    private var imageSize: Int = 0
    private val pageSize = 10
    /**
     * offset always equals the number of orders held after each successful response, so it is
     * where the next page starts.
     */
    private val pageParams = PageParams(0, pageSize)

    /**
     * The list handed to OrderAdapter; the query callbacks fill it in place and then notify the
     * wrapper.
     */
    private val orders = ArrayList<TiyOrder>()
    lateinit var listAdapterWrapper: LoadMoreWrapperAdapter

    /**
     * Splits the screen width, less a 50dp margin, into five equal columns. Example: 1080px wide
     * at density 3 gives (1080 - 150) / 5 = 186px.
     */
    fun computeImageSize() {
        val shadowMargin = dpToPx(50f)
        val columns = 5
        imageSize = (ScreenUtils.getScreenWidth() - shadowMargin) / columns
    }

    fun initViews() {
        emptyView = findView<MoEmptyView>(R.id.order_list_empty)
        emptyView = styleEmptyView(emptyView)

        initSwipeLayout()
        initRecyclerView()

        // Needs swipeLayout, recyclerView and listAdapterWrapper to be set, so it must run after
        // both init calls.
        queryFirstPage()
    }

    private fun initRecyclerView() {
        recyclerView = findView(R.id.order_list_recycler)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter = OrderAdapter(context, R.layout.order_list_item, orders)
        // The wrapper adds the footer that reports loading, no more or load error, and calls
        // onLoadMore when that footer is reached.
        listAdapterWrapper = LoadMoreWrapperAdapter(context, adapter, true)
        listAdapterWrapper.setOnLoadMoreListener(object : HeaderFooterWrapperAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                queryNextPage()
            }
        })

        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = listAdapterWrapper
    }

    private fun initSwipeLayout() {
        swipeLayout = findView(R.id.swipeLayout)
        swipeLayout.setColorSchemeColors(this.getFragmentColor(R.color.colorPrimary))
        swipeLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                queryFirstPage()
            }
        })
    }

    /**
     * Sets the shared refresh flag so that the list reloads in onResume when the user comes back
     * from the cart.
     */
    private fun startCart(order: TiyOrder) {
        context?.startActivity(CartActivity.newOrderHistoryIntent(context, order))
        refresh = true
    }


    private fun confirmDelete(order: TiyOrder) {
        showPositiveTextDialog(getStringById(R.string.order_details_hint_delete_order), getStringById(R.string.y_ok)) {
            deleteOrder(order)
        }
    }

    private fun deleteOrder(order: TiyOrder) {
        // When isTokenPeriodInvalid returns true, this call ends here; the lambda handed to it
        // calls deleteOrder again with the same order.
        if (isTokenPeriodInvalid { deleteOrder(order) }) {
            return
        }
        showDefaultProgress()
        val delete = OrderStatusRequest()
        delete.setOrderId(order.orderId)
        context?.let {
            WebOrderFacade.webDeleteOrder(it, delete, object : ResultCallback<BaseResponse<*>> {
                override fun onResult(response: BaseResponse<*>) {
                    dismissProgress()
                    if (response.isSuccess) {
                        showTranslatedToast(getStringById(R.string.toast_order_delete_succ))
                        //update data
                        setNeedRefresh(true)
                        queryFirstPage()
                    } else {
                        checkErrorResponse(response)
                    }
                }
            })
        }
    }



    private fun queryFirstPage() {
        // The spinner is turned on before the token check, so a pull-to-refresh and a programmatic
        // reload look the same.
        swipeLayout.setRefreshing(true)
        if (isTokenPeriodInvalid { queryFirstPage() }) {
            return
        }
        val start = Date().time

        // Hides any earlier empty hint while the request runs; loadEmptyHint shows it again only
        // if the new result is empty.
        emptyView?.hide()

        pageParams!!.offset = 0
        val query = OrderQuery()
        query.setPaging(pageParams!!.offset, pageParams!!.pageSize)
        context?.let {
            WebOrderFacade.webQueryOrders(it, query, object : ResultCallback<TiyOrderQuery> {
                override fun onResult(response: TiyOrderQuery) {
                    // The response can arrive after the fragment is detached; touching views or
                    // resources then would fail, so the result is dropped.
                    if (!isAttached()) {
                        return
                    }

                    if (response.isSuccess) {
                        setNeedRefresh(false)
                        // Replaces the whole list rather than merging it, because the offset was
                        // reset to 0 for this request.
                        orders!!.clear()
                        orders!!.addAll(response.tiyOrders)
                        pageParams!!.offset = orders!!.size
                        // Example with pageSize 10: 7 orders give offset 7 and noMoreData true, so
                        // the footer shows no more; exactly 10 orders leave noMoreData false, so
                        // the next page is asked for at offset 10.
                        noMoreData = orders!!.size < pageParams!!.pageSize
                        if (orders!!.isEmpty()) {
                            // An empty result hides the list and shows the translated empty hint
                            // instead of an empty footer.
                            recyclerView!!.visibility = View.GONE
                            loadEmptyHint()
                        } else {
                            recyclerView!!.visibility = View.VISIBLE
                            refreshAdapterWrapper()
                        }
                    } else {
                        checkErrorResponse(response)
                    }

                    // Runs on both success and failure, so the spinner always stops once a
                    // response comes in while the fragment is attached.
                    swipeLayout!!.isRefreshing = false
                }
            })
        }
    }

    /**
     * Called from the load-more footer. The two flag checks keep it to one request at a time and
     * stop it once the server has run out of orders.
     */
    private fun queryNextPage() {
        if (loading) {
            return
        }
        if (noMoreData) {
            return
        }
        if (isTokenPeriodInvalid { queryNextPage() }) {
            return
        }
        loading = true
        val query = OrderQuery()
        query.setPaging(pageParams!!.offset, pageParams!!.pageSize)
        context?.let {
            WebOrderFacade.webQueryOrders(it, query, object : ResultCallback<TiyOrderQuery> {
                override fun onResult(response: TiyOrderQuery) {
                    if (!isAttached()) {
                        return
                    }
                    dismissProgress()
                    loading = false
                    if (response.isSuccess) {
                        // Judged by the size of this page alone. Example: offset 10 with 3 orders
                        // returned sets noMoreData true and moves the offset to 13.
                        noMoreData = response.tiyOrders.size < pageParams!!.pageSize
                        orders!!.addAll(response.tiyOrders)
                        pageParams!!.offset = orders!!.size
                        refreshAdapterWrapper()
                    } else {
                        // loading was already reset above, so the footer's error state can lead to
                        // another load-more attempt.
                        listAdapterWrapper!!.showLoadError()
                    }
                }
            })
        }
    }

    private fun refreshAdapterWrapper() {
        // The no-more footer is shown only when there are orders above it; an empty list or a list
        // that can still grow gets no footer text.
        if (noMoreData && !orders!!.isEmpty()) {
            listAdapterWrapper!!.showNoMore()
        } else {
            listAdapterWrapper!!.hideLoadMore()
        }

        // The wrapper is notified, not the inner adapter, because the wrapper owns the positions,
        // including the footer row.
        listAdapterWrapper!!.notifyDataSetChanged()
    }

    private fun loadEmptyHint() {
        val emptyMessage = getStringById(R.string.order_list_hint_empty)
        val detailMessage = getStringById(R.string.order_list_hint_empty_detail)
        val texts = listOf(emptyMessage, detailMessage)

        val smallCache = TranslationCaches.smallCache
        // Both strings are translated in one call; the result map is keyed by the original text,
        // so each translation is looked up under its source string.
        smallCache.translateList(texts) { res: HashMap<String, String> ->
            if (emptyView != null) {
                emptyView!!.setImage(this@OrderListFragment.createIcon(Ionicons.Icon.ion_android_sad, 60, getFragmentColor(R.color.y_view_ripper)))
                emptyView!!.setTitle(res[emptyMessage])
                emptyView!!.setMsg(res[detailMessage])
                emptyView!!.showDefault()
            }
        }
    }

    /**
     * Inner class, so rows can reach the fragment's imageSize, confirmDelete, startCart and
     * showOrderDetail.
     */
    inner class OrderAdapter(context: Context?, layoutResId: Int, data: MutableList<TiyOrder>?) :
            CommonAdapter<TiyOrder>(context, layoutResId, data) {

        private var iconDrawable: Drawable? = null

        /**
         * setCompoundDrawables draws a drawable using its own bounds, so the dot icon is given a
         * fixed 10dp square here once for all rows.
         */
        init {
            iconDrawable = this@OrderListFragment.createIcon(Ionicons.Icon.ion_record, 6, this@OrderListFragment.getFragmentColor(R.color.y_text_normal))
            if (iconDrawable != null) {
                val iconSize = 10
                val `is` = mContext.dpToPx(iconSize.toFloat())
                iconDrawable!!.bounds = Rect(0, 0, `is`, `is`)
            }
        }

        override fun convert(holder: ViewHolder?, t: TiyOrder, position: Int) {
            val title = holder?.getView<TextView>(R.id.order_list_item_title)
            val status = holder?.getView<TextView>(R.id.order_list_item_status)
            val total = holder?.getView<TextView>(R.id.order_list_item_total)
            val delete = holder?.getView<TextView>(R.id.order_list_item_delete)
            val special = holder?.getView<TextView>(R.id.order_list_item_special)

            if (title != null) {
                title.text = DateUtils.format(t.orderCreateTimeStamp, "MMM d, yyyy HH:mm").uppercase(Locale.getDefault())
            }


            // Rows are recycled, so the note view is set to visible or gone on every bind and
            // never kept from an earlier order.
            if (t.importantNote.isNotEmpty()) {
                special?.visibility = View.VISIBLE
                special?.text = t.importantNote
            } else {
                special?.visibility = View.GONE
            }

            //set status
            if (status != null) {
                status.text = t.orderState?.statusName
            }
            TranslationCaches.smallCache.translateView(total, " US$" + t.orderPayActual)

            //set delete or pay button
            if (delete != null) {
                // Hidden first on every bind; it becomes visible again only when showDelete or
                // showPay is true, and showDelete wins when both are true.
                delete.visibility = View.GONE
            }

            if (t.orderState?.showDelete == true) {
                if (delete != null) {
                    delete.visibility = View.VISIBLE
                }

                // The same TextView serves as a red DELETE button or a green PAY button; its
                // colours and click action are set again on each bind to match the state.
                TranslationCaches.largeCache.translateView(delete, "DELETE")
                if (delete != null) {
                    delete.setTextColor(ColorUtils.getColor(R.color.y_text_primary))
                }

                if (delete != null) {
                    delete.setBackgroundResource(R.drawable.vip_request_bg_red)
                }

                if (delete != null) {
                    // Deletion goes through a confirmation dialog first, and only the dialog's
                    // positive button calls deleteOrder.
                    delete.setOnClickAvoidRepeat { confirmDelete(t) }
                }
            } else if (t.orderState?.showPay == true) {
                //pay
                if (delete != null) {
                    delete.visibility = View.VISIBLE
                }
                TranslationCaches.largeCache.translateView(delete, "PAY")
                if (delete != null) {
                    delete.setTextColor(ColorUtils.getColor(R.color.y_text_white))
                }
                if (delete != null) {
                    delete.setBackgroundColor(ColorUtils.getColor(R.color.base_success))
                }
                if (delete != null) {
                    // Paying reopens the order in the cart screen from its history.
                    delete.setOnClickAvoidRepeat { startCart(t) }
                }
            }

            if (status != null) {
                status.compoundDrawablePadding = mContext.dpToPx(8f)
            }
            if (status != null) {
                status.setCompoundDrawables(iconDrawable, null, null, null)
            }

            val more = holder?.getView<ImageView>(R.id.order_list_item_more)
            if (more != null) {
                val color = Color.parseColor("#f1f1f1")
                more.setImageDrawable(mContext.createIcon(Ionicons.Icon.ion_arrow_right_b, 40, color))
            }

            if (holder != null) {
                val container = holder.getView<LinearLayout>(R.id.order_list_item_parent)
                if (container != null) {
                    container.setOnClickAvoidRepeat {
                        TEventOrder.skip_to_order_detail.commit(mContext)
                        showOrderDetail(t)
                    }
                }
            }

            // Four thumbnail slots are filled in the order the images are collected across all
            // packages and their products.
            val imageViews = listOf<ImageView?>(
                    holder?.getView(R.id.order_list_item_1),
                    holder?.getView(R.id.order_list_item_2),
                    holder?.getView(R.id.order_list_item_3),
                    holder?.getView(R.id.order_list_item_4)
            )

            val images = ArrayList<ProductImage>()
            if (t.orderPackages != null && t.orderPackages.size > 0) {
                for (orderPackage in t.orderPackages) {
                    for (product in orderPackage.packageProducts) {
                        val showImg = product.productShowImg
                        // Products without a show image are skipped, so a slot can hold an image
                        // from a later product or package.
                        if (showImg != null) {
                            images.add(showImg)
                        }
                    }
                }
            }

            if (more != null) {
                // Four slots exist, so the arrow shows only when a fifth image would not fit;
                // INVISIBLE keeps its space in the row.
                more.visibility = if (images.size > 4) View.VISIBLE else View.INVISIBLE//show more arrow
            }

            for (index in imageViews.indices) {
                if (images.size > index) {
                    if (imageViews[index] != null) {
                        imageViews[index]!!.visibility = View.VISIBLE
                    }

                    // resize the thumbnail only when its width does not match yet
                    if (imageViews[index] == null || imageViews[index]!!.width != imageSize) {
                        val params = LinearBuilder(this@OrderListFragment.context, imageViews[index])
                        params.setSize(imageSize.toFloat(), imageSize.toFloat())
                        params.apply()
                    }

                    if (imageViews[index] != null) {
                        ImageLoader.with(mContext.applicationContext)
                            .load(images[index].url)
                            .placeholder(R.mipmap.base_default_100)
                            .error(R.mipmap.base_default_100)
                            .centerCrop()
                            .into(imageViews[index]!!)
                    }
                } else {
                    // Slots without an image become INVISIBLE rather than GONE, so the filled
                    // slots keep their positions.
                    if (imageViews[index] != null) {
                        imageViews[index]!!.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    /**
     * The order object is stored in StoreHolder under the key "OrderDetailFragment" before the
     * detail fragment is started; its id goes through setOrderDetail.
     */
    private fun showOrderDetail(order: TiyOrder) {
        context?.setOrderDetail(order.orderId)
        StoreHolder.instance().put("OrderDetailFragment", order)
        startFragment(OrderDetailFragment())
    }

    override fun onNavigationClick() {
        this.popBackStackOrFinish()
    }

    override fun registerEventObservers() {
        super.registerEventObservers()
        // Any boolean posted on this key reloads the first page; the value itself is ignored.
        LiveBus.observeBoolean(this, "ORDER_LIST_REFRESH") { _: Boolean ->
            queryFirstPage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Reloads only when the user screen returns RESULT_OK for its secondRequestCode request.
        if (resultCode == Activity.RESULT_OK && requestCode == UserActivity.secondRequestCode) {
            queryFirstPage()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflated with no parent, so the layout params of the root layout are not taken from the
        // container.
        rootView = (inflater.inflate(R.layout.f_order_list, null))

        initToolBarWithTitle(getStringById(R.string.bar_title_orders), true)

        // Must run before initViews, because the first query can bind rows that read imageSize.
        computeImageSize()

        initViews()


        return rootView
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {//show
            // Reloads on becoming visible only while the shared refresh flag is set; the flag is
            // cleared by the next successful first-page load.
            if (refresh && context != null) {
                queryFirstPage()
            }
        }
    }


    override fun onResume() {
        super.onResume()
        if (refresh && context != null) {
            queryFirstPage()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Public so that other screens can mark the order list as stale; it is read the next time
         * any instance resumes or is shown.
         */
        fun setNeedRefresh(needRefresh: Boolean) {
            refresh = needRefresh
        }

        /**
         * Stored in the companion object, so all instances of this fragment share one flag.
         */
        private var refresh: Boolean = false
    }
}
