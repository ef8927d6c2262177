/*
 * Shows the detail page for one order. It reads the order id from PrefExtra, queries the server,
 * and then builds the header, status, action buttons, info rows, address, delivery row and a list
 * of packages from the returned order. Each successful query replaces `order` and rebuilds the
 * page through initOrderTop and initRecyclerView, so every init method and action depends on a
 * query having succeeded first. Cancel, delete, buy-again, tracking and refund actions each check
 * the token, show progress and call WebOrderFacade. On success they either reload, leave the page
 * or open another screen. PackageAdapter draws each package, nests an OrderItemAdapter for its
 * products, and shares expandedPosition with the fragment so that at most one package is open at a
 * time.
 */
package wellatra.com.kfashiontiy.moudles.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.ixlenor.falibrary.analysis.TEventOrder
import com.ixlenor.falibrary.analysis.TEventShop
import com.ixlenor.falibrary.entry.order.KOrderItem
import com.ixlenor.falibrary.entry.order.OrderShipTracking
import com.ixlenor.falibrary.entry.order.TiyOrder
import com.ixlenor.falibrary.entry.order.TiyOrderPackage
import com.ixlenor.falibrary.entry.order.TiyRefundService
import com.ixlenor.falibrary.utils.DateUtils
import com.ixlenor.falibrary.utils.ViewVisibility
import com.ixlenor.falibrary.web.api.WebOrderFacade
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.order2.OrderIdRequest
import com.ixlenor.falibrary.web.order2.OrderStatusRequest
import com.ixlenor.falibrary.web.order3.OrderQuery
import com.ixlenor.falibrary.web.order3.ShipTracking
import com.ixlenor.falibrary.web.order3.ShippingQuery
import com.ixlenor.falibrary.web.order3.TiyOrderQuery
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder
import app.session.AppKeys
import app.session.StoreHolder
import app.common.base.widget.click.AvoidRepeatClickListener
import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.extra.findButton
import wellatra.com.kfashiontiy.extra.findTextView
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getFormattedString
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getFragmentDrawable
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.orDefault
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.showDialogSafely
import wellatra.com.kfashiontiy.extra.showPositiveTextDialog
import wellatra.com.kfashiontiy.extra.showProgressDialog
import wellatra.com.kfashiontiy.extra.showTranslatedLongToast
import wellatra.com.kfashiontiy.extra.showTranslatedProgress
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.extra.tintDrawable
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.moudles.cart.CartActivity
import wellatra.com.kfashiontiy.moudles.chat.ChatFragment
import wellatra.com.kfashiontiy.moudles.chat.ChatLauncher
import wellatra.com.kfashiontiy.moudles.index.IndexCartFragment
import wellatra.com.kfashiontiy.moudles.order.detail.ColorDelegate
import wellatra.com.kfashiontiy.moudles.order.detail.OrderItemAdapter
import wellatra.com.kfashiontiy.moudles.order.detail.ProductDelegate
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopDetailFragment
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.widgets.text.MoTitleTextView
import java.util.Locale

class OrderDetailFragment : BaseFragment() {

    /**
     * Created in initRecyclerView after a successful query. The expand click in PackageAdapter
     * calls notifyDataSetChanged on it, and queryOrderInfo checks isInitialized before using it.
     */
    private lateinit var packageAdapter: PackageAdapter

    /**
     * Passed to startForResult when the refund screen opens. onFragmentResult compares the
     * incoming code with this value before reloading.
     */
    private val requestCode = 1108
    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned only when a query succeeds with a non-null order. All init methods and actions read
     * it, so none may run before that first response.
     */
    private lateinit var order: TiyOrder

    /**
     * Filled by initArguments and sent as the query id. It stays empty when nothing is stored or
     * there is no context.
     */
    private var orderId = ""
    /**
     * Adapter position of the package whose content is open, with -1 meaning all are collapsed.
     * openExpandable forces it to 0 when the order has at most one package.
     */
    private var expandedPosition = -1

    /**
     * Each button gets its own instance. AvoidRepeatClickListener filters repeated taps, and the
     * action is picked by the clicked view's id.
     */
    inner class OperationClickListener : AvoidRepeatClickListener() {

        /**
         * A null view or an unmatched id falls through the when and does nothing.
         */
        override fun onAvoidRepeatClick(v: View?) {

            when (v?.id) {
                R.id.order_detail_operation_pay -> {
                    openCartWithOrder()
                }
                R.id.order_detail_operation_cancel -> {
                    confirmCancelOrder()
                }
                R.id.order_detail_operation_delete -> {
                    confirmDeleteOrder()
                }
            }
        }
    }

    /**
     * cancelOrder runs only from the dialog's positive button.
     */
    private fun confirmCancelOrder() {
        showPositiveTextDialog(getStringById(R.string.order_details_hint_cancel_order), getStringById(R.string.y_ok)) {
            cancelOrder()
        }
    }

    private fun cancelOrder() {
        // Passes itself as a lambda to the token check. When the check returns true, this attempt
        // stops here.
        if (isTokenPeriodInvalid { cancelOrder() }) {
            return
        }

        showDefaultProgress()

        // The request is built only when orderState is non-null. Otherwise statusRequest stays
        // null and no request is sent.
        var statusRequest: OrderStatusRequest? = null
        order.orderState?.let { state ->
            statusRequest = OrderStatusRequest()
            // The cancel call carries both the order id and its current state object.
            statusRequest?.setOrderAndStatus(order.orderId, state)
        }

        statusRequest?.let { request ->
            context?.let {
                WebOrderFacade.webCancelOrder(it, request, object : ResultCallback<BaseResponse<*>> {
                    override fun onResult(data: BaseResponse<*>) {
                        this@OrderDetailFragment.dismissProgress()
                        if (data.success) {
                            // On success the list page is marked stale, and the order is
                            // re-queried with the plain progress dialog, so the buttons are
                            // rebuilt for the new state.
                            OrderListFragment.setNeedRefresh(true)
                            queryOrderInfo(false)
                        } else {
                            this@OrderDetailFragment.checkErrorResponse(data)
                        }
                    }
                })
            }
        }
    }

    private fun openCartWithOrder() {
        // Hands the whole order to the cart activity through its intent. The list is marked for
        // refresh at once, without waiting for any result.
        context?.startActivity(CartActivity.newOrderHistoryIntent(context, order))
        OrderListFragment.setNeedRefresh(true)
    }

    private fun confirmDeleteOrder() {
        showPositiveTextDialog(getStringById(R.string.order_details_hint_delete_order), getStringById(R.string.y_ok)) {
            deleteOrder()
        }
    }

    /**
     * Uses the same token-check retry pattern as cancelOrder, but the request needs only the order
     * id.
     */
    private fun deleteOrder() {
        if (isTokenPeriodInvalid { deleteOrder() }) {
            return
        }

        this@OrderDetailFragment.showDefaultProgress()

        val statusRequest = OrderStatusRequest().apply { setOrderId(order.orderId) }

        context?.let {
            WebOrderFacade.webDeleteOrder(it, statusRequest, object : ResultCallback<BaseResponse<*>> {
                override fun onResult(data: BaseResponse<*>) {
                    this@OrderDetailFragment.dismissProgress()

                    if (data.success) {
                        this@OrderDetailFragment.showTranslatedToast(getStringById(R.string.toast_order_delete_succ))
                        OrderListFragment.setNeedRefresh(true)
                        // After a successful delete the page is popped, since the order no longer
                        // exists to display.
                        pop()

                    } else {
                        this@OrderDetailFragment.checkErrorResponse(data)
                    }
                }
            })
        }

    }

    /**
     * Runs on every rebuild from initOperationButtons. It re-creates the arrow icon and replaces
     * the click listener, which asks for confirmation before addOrderToCart.
     */
    private fun initBuyAgain() {
        (findView(R.id.order_detail_buy_again_arrow) as ImageView).apply {
            setImageDrawable(createIcon(
                    Ionicons.Icon.ion_ios_arrow_right, 12, getFragmentColor(R.color.y_icon_lighter)))
        }
        (findView(R.id.order_detail_buy_again) as LinearLayout).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@OrderDetailFragment.showPositiveTextDialog(
                            getStringById(R.string.order_details_hint_add_to_cart),
                            getStringById(R.string.y_ok)) {
                        addOrderToCart()
                    }
                }
            })
        }
    }

    private fun initOrderInfos() {
        (findView(R.id.order_detail_more) as ImageView).apply {
            setImageDrawable(createIcon(
                    Ionicons.Icon.ion_ios_arrow_right, 12, getFragmentColor(R.color.y_icon_lighter)))
        }
        (findView(R.id.order_detail_info_parent) as LinearLayout).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The current order is put into StoreHolder under AppKeys.getOrderDetailInfo()
                    // before the dialog is shown, so the put must come first.
                    StoreHolder.instance().put(AppKeys.getOrderDetailInfo(), order)
                    OrderDetailDialogFragment().showDialogSafely(fragmentManager, OrderDetailDialogFragment::class.java.name)
                }
            })
        }

        (findView(R.id.order_detail_info_id) as MoTitleTextView).apply {
            val img = this@OrderDetailFragment.resources.getDrawable(R.mipmap.base_copy, null)
            setTitle("Order #:")
            setContent(order.orderId)
            setRightImageView(img) {
                // The copied text carries an "Order Id: " prefix in front of the id.
                ClipboardUtils.copyText("Order Id: ${order.orderId}")
                this@OrderDetailFragment.showTranslatedToast("Copy Success")
            }
            show(true)
        }

        (findView(R.id.order_detail_info_subtotal) as MoTitleTextView).apply {
            setTitle("Subtotal:")
            // Shows orderPayActual with a fixed US$ prefix.
            setContent("US$ ${order.orderPayActual}")

            show()
        }
    }

    /**
     * Runs after every query. pay, cancel and delete are hidden first, then shown again from the
     * orderState flags, so flags from an earlier state do not linger. Each button gets its own
     * click listener instance.
     */
    private fun initOperationButtons() {
        val pay = findButton(R.id.order_detail_operation_pay)
        val cancel = findButton(R.id.order_detail_operation_cancel)
        val delete = findButton(R.id.order_detail_operation_delete)
        val special = findTextView(R.id.order_detail_operation_special)
        val payAndCancel = findView(R.id.order_detail_operation_pay_cancel_layout) as LinearLayout

        initBuyAgain()

        pay.setOnClickListener(OperationClickListener())
        cancel.setOnClickListener(OperationClickListener())
        delete.setOnClickListener(OperationClickListener())
        ViewVisibility.create(context).setGone(pay, delete, cancel)

        // 按订单状态显示可用操作
        order.orderState?.apply {
            if (showPay) {
                ViewVisibility.create(context).show(payAndCancel, pay)
            }
            if (showCancel) {
                ViewVisibility.create(context).show(payAndCancel, cancel)
            }
            // showDelete takes precedence over the pay/cancel row. Delete is shown and
            // payAndCancel is hidden, so with showPay and showDelete both true the pay button ends
            // up inside a hidden layout.
            if (showDelete) {
                ViewVisibility.create(context).apply {
                    show(delete)
                    setGone(payAndCancel)
                }
            }
        }

        // The special note view is shown and translated only when importantNote is non-empty.
        if (order.importantNote.isNotEmpty()) {
            ViewVisibility.create(context).show(special)
            TranslationCaches.largeCache.translateView(special, order.importantNote)
        }
    }

    private fun initOrderTop() {
        // Returns without touching views when the fragment has no context, for example when a
        // callback arrives after detach.
        if (context == null) {
            return
        }

        // Undoes the INVISIBLE set by resetAndLoad, so the page appears only once data is ready.
        findView<View>(R.id.order_detail_main_ly).visibility = View.VISIBLE

        val orderTitle = findTextView(R.id.order_detail_title)

        orderTitle.apply {
            compoundDrawablePadding = dpToPx(8f)
            val drawable = getFragmentDrawable(R.mipmap.order_list_safe)
            // setCompoundDrawables draws using the drawable's own bounds, so a 20dp square is set
            // here first.
            drawable?.bounds = Rect(0, 0, dpToPx(20f), dpToPx(20f))
            setCompoundDrawables(drawable, null, null, null)
        }

        // The prefix string and the creation time, formatted as "MMM d, yyyy HH:mm", are
        // uppercased with Locale.ROOT before translation. That uppercased text is what the small
        // cache receives.
        var text = "${getStringById(R.string.order_details_ordered_on)} ${DateUtils.format(order.orderCreateTimeStamp, "MMM d, yyyy HH:mm")}"
        TranslationCaches.smallCache.translateText(text.uppercase(Locale.ROOT)) {
            orderTitle.text = it
        }
        // The remaining sections are filled in this order. All of them read the freshly assigned
        // order.
        initOrderStatus()
        initOperationButtons()
        initOrderInfos()
        initAddress()
        initShippingMethod()
    }


    /**
     * Called on each successful query. A new PackageAdapter is created over the current
     * order.orderPackages, so the list always reflects the latest response.
     */
    private fun initRecyclerView() {
        val ctx = context ?: return
        recyclerView = findView(R.id.order_detail_recyclerview) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Nested scrolling is turned off so the package list scrolls together with the outer page.
        recyclerView.isNestedScrollingEnabled = false

        val divider = HorizontalDividerItemDecoration.Builder(ctx)
        divider.color(getFragmentColor(R.color.y_divideLine))
        divider.size(dpToPx(4.0f))
        // Adds the 4dp divider only on the first build. Otherwise each reload would stack another
        // decoration.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(divider.build())
        }

        packageAdapter = PackageAdapter(this, ctx, R.layout.order_detail_package_item, order.orderPackages)

        recyclerView.adapter = packageAdapter
    }

    private fun initAddress() {
        val address = findView(R.id.order_detail_address_name) as TextView
        address.text = order.address?.userFullName

        // With code "86" and number "123" the result is "+86 123". With an empty code the number
        // is shown alone, or "" when it is null.
        val phoneStr = if (TextUtils.isEmpty(order.address?.countryPhoneCode)) {
            order.address?.userPhoneNumber ?: ""
        } else {
            "+${order.address?.countryPhoneCode} ${order.address?.userPhoneNumber}"
        }

        (findView(R.id.order_detail_address_phone) as TextView).text = phoneStr
        (findView(R.id.order_detail_address_info) as TextView).text = order.address?.toAddressString()
    }


    private fun initShippingMethod() {
        val shipping = findView(R.id.order_detail_shipping_method) as MoTitleTextView
        // Only the first entry of shippingInfosV38 is used. When the list is null the delivery row
        // is left as it was.
        order.address?.shippingInfosV38?.let { services ->
            shipping.setTitle("Delivery:")
            shipping.setContent(services[0].name)
            shipping.show()

            TranslationCaches.smallCache
                    .translateView(findTextView(R.id.order_detail_shipping_desc), services[0].service)
        }
    }

    private fun initOrderStatus() {
        val status = findTextView(R.id.order_detail_status)
        val statusDetail = findTextView(R.id.order_detail_status_desc)

        // The status name is set as is, while the status message goes through the translation
        // cache.
        status.text = order.orderState?.statusName
        order.orderState?.statusMsg?.let { msg ->
            TranslationCaches.smallCache.translateView(statusDetail, msg)
        }
    }

    /**
     * INVISIBLE keeps the layout's space but hides stale content until initOrderTop shows it.
     * Clearing shouldRefreshOnResume stops the onResume that follows creation from firing a second
     * query.
     */
    fun resetAndLoad() {
        findView<View>(R.id.order_detail_main_ly).visibility = View.INVISIBLE

        queryOrderInfo(true)

        shouldRefreshOnResume = false
    }

    private fun chatAboutOrder() {
        // Builds the chat payload as JSON by string concatenation, holding only the order id, and
        // sends it with the order source type.
        val str = "{\"orderId\": \"" + order.orderId + "\"}"

        ChatLauncher(context).openChat(ChatFragment.ChatSourceType.USChatOrderSourceType.source_type, str)
    }

    /**
     * showProgress picks the translated progress view when true and the plain progress dialog when
     * false. The token-check retry uses the default, which is true.
     */
    private fun queryOrderInfo(showProgress: Boolean = true) {
        if (isTokenPeriodInvalid { queryOrderInfo() }) {
            return
        }

        val request = OrderQuery()
        request.setOrderId(orderId)

        if (showProgress) {
            showTranslatedProgress(true)
        } else {
            showProgressDialog(true)
        }

        context?.let {
            WebOrderFacade.webQueryOrderById(it, request, object : ResultCallback<TiyOrderQuery> {
                override fun onResult(data: TiyOrderQuery) {
                    this@OrderDetailFragment.dismissProgress()

                    if (data.success) {
                        // A success with a null tiyOrder leaves the page unchanged and shows no
                        // message.
                        data.tiyOrder?.let { o ->
                            order = o
                            initOrderTop()
                            initRecyclerView()
                            // Clears the shared resume flag, so the next onResume does not query
                            // again.
                            setRefresh(false)

                            // initRecyclerView can return before creating the adapter when context
                            // is null, which is why the guard is needed.
                            if (::packageAdapter.isInitialized) {
                                packageAdapter.notifyDataSetChanged()
                            }
                        }
                    } else {
                        this@OrderDetailFragment.checkErrorResponse(data)
                    }
                }
            })
        }
    }

    /**
     * Logs the tracking event, then queries using the package's shipping number and its service
     * code, or "" when there is no service.
     */
    private fun queryShippingInfo(top: TiyOrderPackage) {
        if (isTokenPeriodInvalid { queryShippingInfo(top) }) {
            return
        }

        TEventOrder.detail_query_shipping.commit(activity)
        showDefaultProgress()

        val body = ShippingQuery()
        body.setShipping(top.shippingNumber, top.shippingService?.code ?: "")
        context?.let {
            WebOrderFacade.webOrderQueryShippingInfo(it, body, object : ResultCallback<ShipTracking> {
                override fun onResult(response: ShipTracking) {
                    // When the fragment is detached, the callback returns before any UI work,
                    // including dismissing progress.
                    if (!isAttached()) {
                        return
                    }

                    this@OrderDetailFragment.dismissProgress()

                    if (response.success) {
                        // The return inside the inline let exits onResult itself, so a null
                        // tracking result only shows the empty-tracking toast.
                        val shipping = response.shipTracking ?: let {
                            this@OrderDetailFragment.showTranslatedToast(getStringById(R.string.toast_order_track_empty))
                            return
                        }

                        // The H5 show type opens the tracking URL in BrowserActivity. Any other
                        // type saves the tracking to PrefExtra before starting
                        // OrderShippingFragment.
                        if (OrderShipTracking.OrderShippingShowType.OrderShippingShowTypeH5 == shipping.showType) {
                            startActivity(
                                    BrowserActivity.newIntent(
                                            activity, getStringById(R.string.bar_title_browser_track),
                                            shipping.shippingUrl))
                        } else {
                            context?.let {
                                PrefExtra.setOrderShipping(it, shipping)
                            }
                            startFragment(OrderShippingFragment())
                        }
                    } else {
                        this@OrderDetailFragment.checkErrorResponse(response)
                    }
                }
            })
        }
    }

    /**
     * Sends the orderId field read from prefs, not order.orderId. On success it marks the list
     * stale, logs the event, shows a long toast and opens the cart fragment with SINGLETASK.
     */
    private fun addOrderToCart() {
        if (isTokenPeriodInvalid { addOrderToCart() }) {
            return
        }

        showProgressDialog(true)
        val request = OrderIdRequest(orderId)
        context?.let {
            WebOrderFacade.webOrderAddToCart(it, request, object : ResultCallback<BaseResponse<*>> {
                override fun onResult(data: BaseResponse<*>) {
                    if (!isAttached()) {
                        return
                    }

                    this@OrderDetailFragment.dismissProgress()
                    if (data.success) {
                        OrderListFragment.setNeedRefresh(true)
                        TEventShop.detail_add_to_cart.commit(context)
                        this@OrderDetailFragment.showTranslatedLongToast(getStringById(R.string.toast_order_added_cart))

                        start(IndexCartFragment.newInstance(true), SINGLETASK)
                    } else {
                        this@OrderDetailFragment.checkErrorResponse(data)
                    }
                }
            })
        }
    }

    override fun onNavigationClick() {
        popBackStackOrFinish()
    }

    fun initArguments() {
        // Falls back to "" when there is no context or nothing is stored.
        orderId = orDefault(context?.let { PrefExtra.getOrderDetail(it) }, "")

        val infoLen = dpToPx(50f)
        val width = (ScreenUtils.getScreenWidth() - infoLen) / 4
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode 0 equals Activity.RESULT_CANCELED, so cancelled results return before super
        // is even called.
        if (resultCode == 0) return

        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // Reloads only for an OK result of UserActivity's first request code.
            if (requestCode == UserActivity.getFirstRequestCode()) {
                queryOrderInfo()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears the menu before inflating, so items from the host or an earlier inflation do not
        // pile up.
        menu.clear()
        inflater.inflate(R.menu.menu_index_order_detail, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root view and toolbar are set up first. initArguments must run before resetAndLoad
        // because the query needs orderId.
        val view = inflater.inflate(R.layout.order_detail, null)
        rootView = (view)
        toolbar = initToolBarWithTitle(getStringById(R.string.bar_title_order_detail), true)

        initArguments()
        resetAndLoad()
        return wrapRootView(rootView)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Re-creates the toolbar title each time the hidden state changes, before the base
        // handling runs.
        toolbar = initToolBarWithTitle(getStringById(R.string.bar_title_order_detail), true)
        super.onHiddenChanged(hidden)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item opens the order chat, whatever its id.
        chatAboutOrder()
        return true
    }

    override fun onResume() {
        super.onResume()
        // Reloads quietly when another screen has called setRefresh(true) since the last load.
        if (shouldRefreshOnResume) {
            queryOrderInfo(false)
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // A RESULT_OK coming back from the refund screen, matched by requestCode, triggers a quiet
        // reload.
        if (this.requestCode == requestCode && resultCode == Activity.RESULT_OK) {
            queryOrderInfo(false)
        }
    }

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance of this fragment. Other
         * screens set it through setRefresh, and a successful query clears it.
         */
        private var shouldRefreshOnResume = false

        fun setRefresh(mr: Boolean) {
            shouldRefreshOnResume = mr
        }
    }

    /**
     * Holds the fragment so it can read order, expandedPosition and requestCode, and call the
     * fragment's private methods. A nested class can reach the outer class's private members.
     */
    private class PackageAdapter(
            private val fragment: OrderDetailFragment,
            context: Context?, layoutId: Int,
            packages: List<TiyOrderPackage>
    ) : CommonAdapter<TiyOrderPackage>(context, layoutId, packages) {
        private var storeIcon: Drawable? = null
        private var finishIcon: Drawable? = null
        private var refundIcon: Drawable? = null
        private var carIcon: Drawable? = null

        /**
         * Loads the icons once per adapter. Bounds are set before tinting, and carIcon is created
         * only when the fragment still has a context.
         */
        init {
            storeIcon = ContextCompat.getDrawable(mContext, R.mipmap.base_shipping_store)
            finishIcon = ContextCompat.getDrawable(mContext, R.mipmap.base_shipping_finish)
            refundIcon = ContextCompat.getDrawable(mContext, R.mipmap.base_shipping_refund)
            fragment.context?.let { ctx ->
                storeIcon?.bounds = Rect(0, 0, mContext.dpToPx(17.5f), mContext.dpToPx(17.5f))
                storeIcon = ctx.tintDrawable(storeIcon, ContextCompat.getColor(ctx, R.color.y_text_normal))
                finishIcon?.bounds = Rect(0, 0, mContext.dpToPx(14f), mContext.dpToPx(14f))
                finishIcon = ctx.tintDrawable(finishIcon, ContextCompat.getColor(ctx, R.color.y_text_normal))
                refundIcon?.bounds = Rect(0, 0, mContext.dpToPx(16f), mContext.dpToPx(16f))
                refundIcon = ctx.tintDrawable(refundIcon, ContextCompat.getColor(ctx, R.color.y_text_normal))

                carIcon = ContextCompat.getDrawable(mContext, R.mipmap.base_shipping_car)
                carIcon?.bounds = Rect(0, 0, mContext.dpToPx(18.5f), mContext.dpToPx(12f))
                carIcon = ctx.tintDrawable(carIcon, fragment.getFragmentColor(R.color.y_text_normal))
            }
        }


        /**
         * Runs for every bound row. Because views are recycled, each listener and most visibility
         * states are set again here from the package data.
         */
        override fun convert(holder: ViewHolder, top: TiyOrderPackage, position: Int) {

            val title = holder.getView<TextView>(R.id.order_detail_section_title)
            val count = holder.getView<TextView>(R.id.order_detail_section_moq)
            val unShipTitle = holder.getView<TextView>(R.id.order_detail_unshiped_refund)
            val track = holder.getView<ImageView>(R.id.order_detail_section_ship)
            val arrow = holder.getView<ImageView>(R.id.order_detail_section_arrow)


            val trackParent = holder.getView<LinearLayout>(R.id.order_detail_package_ship_parent)
            val afterServiceParent = holder.getView<LinearLayout>(R.id.order_detail_package_afterservice_parent)
            val contentLayout = holder.getView<LinearLayout>(R.id.order_detail_package_parent)
            val trackNumber = holder.getView<TextView>(R.id.order_detail_ship_number)
            val requestRefundBtn = holder.getView<Button>(R.id.order_detail_request_refund)
            val statusParent = holder.getView<LinearLayout>(R.id.order_detail_package_refund_parent)
            val refundId = holder.getView<TextView>(R.id.order_detail_refund_id)
            val refundState = holder.getView<TextView>(R.id.order_detail_refund_state)
            val sectionParent = holder.getView<LinearLayout>(R.id.order_detail_section_parent)

            arrow.setImageDrawable(
                    fragment.createIcon(
                            Ionicons.Icon.ion_ios_arrow_right, 12, fragment.getFragmentColor(R.color.y_icon_lighter)))
            title.compoundDrawablePadding = mContext.dpToPx(8.0f)
            title.setCompoundDrawables(storeIcon, null, null, null)
            // The status text, refund button and after-service section follow packageState. Blank
            // status text hides the text, and showRefund drives both of the others.
            unShipTitle.text = top.packageState?.statusDesc
            top.packageState?.statusDesc?.let { title ->
                holder.setVisible(R.id.order_detail_unshiped_refund, title.isNotEmpty())
            }
            top.packageState?.let { state ->
                holder.setVisible(R.id.order_detail_request_refund, state.showRefund)
            }
            top.packageState?.let { state ->
                holder.setVisible(R.id.order_detail_package_afterservice_parent, state.showRefund)
            }

            //设置申请退款的请求状态
            fun requestRefund() {
                // Copies the order id into the package before storing it in prefs, so the refund
                // screen receives a package tied to its order. The result comes back through
                // onFragmentResult.
                top.orderId = fragment.order.orderId
                fragment.context?.let {
                    PrefExtra.setOrderItemPackage(it, top)
                }
                fragment.startForResult(OrderRefundFragment(), fragment.requestCode)
            }
            requestRefundBtn.setOnClickAvoidRepeat { requestRefund() }

            var text = top.packageName.uppercase()
            title.text = text
            TranslationCaches.smallCache.translateView(count, "(${top.packageProducts.size} items)")
            // Both tracking views start gone and are shown again below only by a refund service or
            // a shipping number.
            ViewVisibility.create(fragment.context).setGone(trackParent, track)

            //如果已经提交退款服务则进行设置数据
            top.packageService?.apply {
                // The refund block applies only when the service has a non-empty id.
                if (!id.isNullOrEmpty()) {
                    ViewVisibility.create(fragment.context).show(trackParent, track, statusParent)
                    // A responseTimeStamp of 0 shows the waiting text in the primary colour. Any
                    // other value shows the answered text in the success colour.
                    if (top.packageService?.responseTimeStamp == 0L) {
                        TranslationCaches.smallCache.translateView(refundState, fragment.getStringById(R.string.order_details_refund_state_wait).uppercase())
                        refundState.setTextColor(ContextCompat.getColor(mContext, R.color.y_text_primary))
                    } else {
                        TranslationCaches.smallCache.translateView(refundState, fragment.getStringById(R.string.order_details_refund_state_has).uppercase())
                        refundState.setTextColor(ContextCompat.getColor(mContext, R.color.base_success))
                    }
                    holder.getView<TextView>(R.id.order_detail_ship_where).setOnClickListener {
                        fragment.queryShippingInfo(top)
                    }

                    // The text shown depends only on receiveStatus: StatusUnReceived gives the
                    // not-received sentence, and every other value gives the received one.
                    refundId.text = if (TiyRefundService.Status.StatusUnReceived == top.packageService?.receiveStatus) {
                        "No, I didn’t receive my package."
                    } else {
                        "I have already received the package."
                    }
                }
            }


            // A non-empty shipping number shows the tracking line and sets the "where" listener.
            // When a refund service also exists, this listener replaces the identical one set
            // above.
            if (top.shippingNumber.isNotEmpty()) {

                TranslationCaches.smallCache.translateView(trackNumber, fragment.getFormattedString(R.string.order_details_tracking, top.shippingNumber))
                ViewVisibility.create(fragment.context).show(trackParent, track)

                holder.getView<TextView>(R.id.order_detail_ship_where).setOnClickListener {
                    fragment.queryShippingInfo(top)
                }
            }

            //查看退款详情
            (holder.getView<RelativeLayout>(R.id.order_detail_package_refund_action) as ViewGroup).setOnClickAvoidRepeat {
                fragment.context?.let {
                    // Stores "" as the service id when the package has no service.
                    PrefExtra.setRefundService(it, top.packageService?.id ?: "")
                }
                fragment.startFragment(OrderRefundDetailFragment())
            }

            // 只有一个包裹时默认展开且隐藏箭头，点击标题切换展开
            fun openExpandable() {
                // With at most one package, expandedPosition is forced to 0 and the arrow is
                // hidden, so that package is always open.
                if (fragment.order.orderPackages.size <= 1) {

                    fragment.expandedPosition = 0
                    arrow.visibility = View.GONE
                } else {

                    arrow.visibility = View.VISIBLE
                }
                // Example with three packages and expandedPosition 1: row 1 shows its content with
                // the arrow rotated 90 degrees, while rows 0 and 2 stay collapsed at 0 degrees.
                contentLayout.visibility = if (position != fragment.expandedPosition) View.GONE else View.VISIBLE
                arrow.animate().rotation(if (position == fragment.expandedPosition) 90f else 0f).start()

                sectionParent.setOnClickAvoidRepeat {
                    // Tapping the open row sets -1 and collapses it. Tapping another row moves the
                    // position there, closing the previous one. notifyDataSetChanged then rebinds
                    // every row.
                    if (fragment.expandedPosition == position) {
                        fragment.expandedPosition = -1
                    } else {
                        fragment.expandedPosition = position
                    }
                    fragment.packageAdapter.notifyDataSetChanged()
                }
            }

            openExpandable()

            //包内产品列表
            ImageLoader.with(fragment).load(top.shippingService?.imgUrl).into(track)
            val items: MutableList<KOrderItem> = mutableListOf()
            // Flattens the list so each product row is followed by its own items. Products A with
            // a1, a2 and B with b1 become [A, a1, a2, B, b1]. isProduct is set on the model
            // objects themselves to mark the header rows.
            for (i in top.packageProducts) {
                i.isProduct = true
                items.add(i)
                items.addAll(i.productItems)
            }
            val productRv = holder.getView<RecyclerView>(R.id.order_detail_section_recyclerview)
            productRv.isNestedScrollingEnabled = false
            productRv.layoutManager = LinearLayoutManager(fragment.context)

            // A new item adapter is built on every bind. The product delegate's click passes its
            // value to ProductDeitailParam and opens ShopActivity, and the color delegate handles
            // the other rows.
            val adapter = OrderItemAdapter(fragment.context, items)
            adapter.addDelegate(ProductDelegate(fragment.context) {
                val param = ShopDetailFragment.ProductDeitailParam(it, "", true)
                fragment.startActivity(ShopActivity.createIntent(fragment.context, param))
            })
            adapter.addDelegate(ColorDelegate(fragment.context))

            productRv.adapter = adapter
        }
    }


}
