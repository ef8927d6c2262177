/*
 * Builds and submits a refund request for one order package that was stored in preferences. The
 * fragment keeps three lists: a copy of the package's products, the products still offered for
 * refund, and a flat list that backs the RecyclerView. The product and color pickers are separate
 * dialogs that exchange data with this fragment through the StoreHolder default store. When the
 * fragment's hidden state changes, it reads their picks, appends a TiyRefundProduct to
 * refundService and rebuilds the flat list. The send button checks the state and then posts
 * refundService through WebOrderFacade, closing with RESULT_OK on success.
 */
package wellatra.com.kfashiontiy.moudles.order

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.session.AppKeys
import app.session.StoreHolder
import com.ixlenor.falibrary.analysis.TEventOrder
import com.ixlenor.falibrary.entry.order.KOrderItem
import com.ixlenor.falibrary.entry.order.KOrderProduct
import com.ixlenor.falibrary.entry.order.OrderShipTracking
import com.ixlenor.falibrary.entry.order.TiyOrderPackage
import com.ixlenor.falibrary.entry.order.TiyRefundItem
import com.ixlenor.falibrary.entry.order.TiyRefundProduct
import com.ixlenor.falibrary.entry.order.TiyRefundService
import com.ixlenor.falibrary.web.api.WebOrderFacade
import com.ixlenor.falibrary.web.order2.RefundServiceRequest
import com.ixlenor.falibrary.web.order3.ShippingQuery
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.createFragmentDialog
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.findButton
import wellatra.com.kfashiontiy.extra.findTextView
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.setOnGroupClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.showDialogSafely
import wellatra.com.kfashiontiy.extra.showPositiveTextDialog
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.chat.ChatFragment
import wellatra.com.kfashiontiy.moudles.chat.ChatLauncher
import wellatra.com.kfashiontiy.moudles.order.detail.OrderItemAdapter
import wellatra.com.kfashiontiy.moudles.order.detail.ProductDelegate
import wellatra.com.kfashiontiy.moudles.order.detail.RefundColorDelegate
import wellatra.com.kfashiontiy.moudles.order.refund.SelectProductColorFragment
import wellatra.com.kfashiontiy.moudles.order.refund.SelectProductFragment
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopDetailFragment
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import java.util.TimeZone

class OrderRefundFragment : BaseFragment() {
    /**
     * Assigned only in loadOrderPackage, and stays null when there is no context or preferences
     * hold no package; every reader uses safe calls and falls back to empty strings.
     */
    var orderPackage: TiyOrderPackage? = null
        get() = field
        private set
    /**
     * Created in refundProductItem during setupViews, so rebuildRefundList must not run before
     * onCreateView or the lateinit access throws.
     */
    lateinit var productApapter: OrderItemAdapter
    /**
     * Flat adapter data, filled only by rebuildRefundList: each product header is followed by its
     * chosen TiyRefundItem rows.
     */
    val refundItems = mutableListOf<KOrderItem>()
    /**
     * Mirrors the received/not-received radio choice; the click listeners use it to ignore taps on
     * the option already selected.
     */
    var isPackageReceived = true
    /**
     * Untouched copy of the package's products, used to put a product back into selectableProducts
     * once its last refund item is deleted.
     */
    val packageProducts = mutableListOf<KOrderProduct>()
    /**
     * Products the add button can still offer; a product leaves this list when items are chosen
     * for it and returns when they are all deleted.
     */
    val selectableProducts = mutableListOf<KOrderProduct>()

    /**
     * Request payload sent by webAddOrderReturn; loadOrderPackage replaces it, so any earlier
     * additions are lost.
     */
    var refundService = TiyRefundService()
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.order_refund, null)
        rootView = (view)
        initToolBarWithTitle(getStringById(R.string.bar_title_Refund), true)
        // The package must be loaded before setupViews, because the views read orderPackage and
        // selectableProducts.
        loadOrderPackage()
        setupViews()

        return rootView!!
    }

    /**
     * Runs on every hidden-state change, including when a picker dialog closes; it consumes
     * whatever the color picker left in the store.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        initToolBarWithTitle(getStringById(R.string.bar_title_Refund), true)
        super.onHiddenChanged(hidden)

        // Falls back to an empty list when the picker stored nothing, so the product below gets no
        // refund items.
        val choices: MutableList<TiyRefundItem> = StoreHolder.getDefaultStore().get(AppKeys.orderDetailSelectedRefundProducts, mutableListOf<TiyRefundItem>())

        val productColor = StoreHolder.getDefaultStore().get<KOrderProduct?>(AppKeys.orderDetailRefundProductColors, null)

        // Nothing is appended when no product color is stored, but the list is still rebuilt
        // below.
        productColor?.run {
            this.isProduct = true
            val refundProduct = TiyRefundProduct().apply {
                productId = this@run.productId
                productCode = this@run.productCode
                refundItems = choices
                productPrice = this@run.currentPrice
                this.productShowImg = this@run.productShowImg
                productUnit = this@run.priceUnit
                this.productUnitName = this@run.priceUnitName
                this.productName = this@run.productName
            }
            // Appended even with no choices; rebuildRefundList skips products whose item list is
            // empty, so such a product is not shown.
            refundService.refundItems.add(refundProduct)
            // Only a product with at least one chosen item stops being selectable; the break
            // leaves the loop right after the removal, so the for-each loop never resumes on a
            // list it has changed.
            if(choices.isNotEmpty()) {
                for (p in selectableProducts) {
                    if (p.productId == this.productId) {
                        selectableProducts.remove(p)
                        break
                    }
                }
            }
        }

        rebuildRefundList()
    }

    fun loadOrderPackage() {
        orderPackage = context?.run { PrefExtra.getOrderItemPackage(this) }
        orderPackage?.apply {
            this@OrderRefundFragment.packageProducts.clear()
            this@OrderRefundFragment.packageProducts.addAll(this.packageProducts)

            selectableProducts.clear()
            selectableProducts.addAll(this.packageProducts)
        }

        // A fresh payload whose status defaults to received, matching the radio button that
        // initReceivedPackage checks first.
        refundService = TiyRefundService()
        refundService.orderId = orderPackage?.orderId ?: ""
        refundService.packageId = orderPackage?.packageId ?: ""
        refundService.receiveStatus = TiyRefundService.Status.StatusReceived
    }

    fun setupViews() {
        showOrderId()
        initReceivedPackage()
        initAddProductClick()
        setClick()

        findButton(R.id.order_refund_add_product).apply {
            setCompoundDrawables(this@OrderRefundFragment.createIcon(Ionicons.Icon.ion_android_add, 10, getFragmentColor(R.color.y_text_white)), null, null, null)
            compoundDrawablePadding = 40
        }
    }

    private fun showOrderId() {
        // Renders the order label followed by "#:" and the order id through the translation cache.
        TranslationCaches.smallCache.translateView(findTextView(R.id.order_refund_order_id),
                "${getStringById(R.string.order_order)} #:${orderPackage?.orderId}")
    }

    private fun initAddProductClick() {
        // The adapter must exist before any rebuild, so it is built here before the click handler
        // is wired.
        refundProductItem()

        findButton(R.id.order_refund_add_product).setOnClickListener {
            // With exactly one selectable product, the product picker is skipped and the color
            // picker opens directly; with two or more, the list is put in the store for
            // SelectProductFragment.
            if (1 == selectableProducts.size) {
                chooseProductColor(selectableProducts[0])
            } else {
                StoreHolder
                        .getDefaultStore()
                        .put(AppKeys.orderDetailSelectRefundOrderItem, selectableProducts as MutableList<KOrderItem>?)

                SelectProductFragment().showDialogSafely(fragmentManager, SelectProductFragment::class.java.name)
            }
        }
    }

    private fun initReceivedPackage() {
        with(findView<RadioGroup>(R.id.order_refund_package)) {
            // Setup always starts in the received state, whatever the user chose before.
            isPackageReceived = true
            check(R.id.order_refund_package_received)
            findView<LinearLayout>(R.id.order_refund_received_info).visibility = View.VISIBLE
            findView<LinearLayout>(R.id.order_refund_no_received_info).visibility = View.GONE
            findTextView(R.id.order_refund_item_title).visibility = if (refundItems.size <= 0) View.GONE else View.VISIBLE


            // A no-op when received is already selected; the group layout and the radio button
            // both share this listener.
            val listenerReceived = {
                if (!isPackageReceived) {
                    check(R.id.order_refund_package_received)
                    findView<LinearLayout>(R.id.order_refund_received_info).visibility = View.VISIBLE
                    findView<LinearLayout>(R.id.order_refund_no_received_info).visibility = View.GONE
                    // Send is made visible here, but updateActionVisibility hides it again when no
                    // refund items exist.
                    findButton(R.id.order_refund_send).visibility = View.VISIBLE

                    refundService.receiveStatus = TiyRefundService.Status.StatusReceived
                    updateActionVisibility()

                    isPackageReceived = true
                }
            }

            // The not-received branch does not call updateActionVisibility; it sets send
            // visibility itself, based only on how long ago the package shipped.
            val listenerNoReceive = {
                if (isPackageReceived) {
                    check(R.id.order_refund_package_no_receive)
                    findView<LinearLayout>(R.id.order_refund_received_info).visibility = View.GONE
                    findView<LinearLayout>(R.id.order_refund_no_received_info).visibility = View.VISIBLE

                    refundService.receiveStatus = TiyRefundService.Status.StatusUnReceived
                    isPackageReceived = false
                    // Once the package shipped more than seven days ago, the explanation is hidden
                    // and sending is allowed; before that, the explanation shows and send stays
                    // hidden.
                    if (isShippingTimeExpired) {
                        findTextView(R.id.order_refund_no_received_title).visibility = View.GONE
                        findTextView(R.id.order_refund_no_received_msg).visibility = View.GONE
                        findView<LinearLayout>(R.id.order_refund_no_received_actions).visibility = View.GONE
                        findView<RelativeLayout>(R.id.order_refund_no_received_or).visibility = View.GONE
                        findButton(R.id.order_refund_send).visibility = View.VISIBLE
                    } else {
                        findTextView(R.id.order_refund_no_received_title).visibility = View.VISIBLE
                        findTextView(R.id.order_refund_no_received_msg).visibility = View.VISIBLE
                        findView<LinearLayout>(R.id.order_refund_no_received_actions).visibility = View.GONE
                        findView<RelativeLayout>(R.id.order_refund_no_received_or).visibility = View.GONE
                        findButton(R.id.order_refund_send).visibility = View.GONE
                    }
                }
            }

            findView<ViewGroup>(R.id.order_refund_package_received_ly).setOnGroupClickAvoidRepeat(listenerReceived)
            findView<ViewGroup>(R.id.order_refund_package_no_receive_ly).setOnGroupClickAvoidRepeat(listenerNoReceive)
            findView<View>(R.id.order_refund_package_received).setOnClickAvoidRepeat(listenerReceived)
            findView<View>(R.id.order_refund_package_no_receive).setOnClickAvoidRepeat(listenerNoReceive)
        }

        updateActionVisibility()
    }

    /**
     * Send shows only when items exist, and the add button hides once every product has items.
     */
    private fun updateActionVisibility() {
        if (refundItems.isEmpty()) {
            findButton(R.id.order_refund_send).visibility = View.GONE
        } else {
            findButton(R.id.order_refund_send).visibility = View.VISIBLE
        }

        findTextView(R.id.order_refund_item_title).visibility = if (refundItems.size > 0) View.VISIBLE else View.GONE
        findButton(R.id.order_refund_add_product).visibility =
                if (selectableProducts.size == 0) View.GONE
                else View.VISIBLE
    }

    private val isShippingTimeExpired: Boolean
        get() {
            val zone = TimeZone.getDefault()
            val offset: Int = zone.rawOffset
            val currentMs = System.currentTimeMillis() + offset.toLong()
            // The timezone offset is added to both sides and cancels out, so this is whole hours
            // since shippingTimeStamp, treated as milliseconds, compared with 168. For example,
            // 168h59m truncates to 168, which is not expired, while 169h is expired. A missing
            // timestamp counts from 0 and is always expired.
            return (currentMs - ((orderPackage?.shippingTimeStamp ?: 0L) + offset)) / 3600000 > 7 * 24
        }

    private fun setClick() {
        findButton(R.id.order_refund_ship_where).setOnClickListener {
            queryShippingFromServer(orderPackage)
        }

        findButton(R.id.order_refund_contact_us).setOnClickListener {
            // The chat is opened with a JSON payload that carries only the order id.
            ChatLauncher(context)
                    .openChat(ChatFragment.ChatSourceType.USChatOrderSourceType.source_type, "{\"orderId\": \"${orderPackage?.orderId}\"}")
        }

        findButton(R.id.order_refund_send).setOnClickListener {
            // A non-empty service id on the package means a request already exists, so only the
            // hint dialog is shown and nothing is sent.
            if ((orderPackage?.packageService?.id?.length ?: 0) > 0) {
                TranslationCaches.smallCache.translateText(
                        getStringById(R.string.refund_hint_has_requested)
                ) {
                    it?.run {
                        this@OrderRefundFragment.createFragmentDialog(
                                "",
                                this,
                                "",
                                "",
                                {},
                                {}
                        )?.apply {
                            show()
                        }
                    }
                }
            } else if (refundItems.isEmpty() && isPackageReceived) {
                TranslationCaches.smallCache.translateText(
                        getStringById(R.string.refund_hint_choose_requested)
                ) {
                    it?.run {
                        this@OrderRefundFragment.createFragmentDialog(
                                "",
                                this,
                                "",
                                "",
                                {},
                                {}
                        )?.apply {
                            show()
                        }
                    }
                }
            } else {
                webAddOrderReturn()
            }
        }
    }

    /**
     * Flattens refundService into refundItems. For example, product A with items a1 and a2 and
     * product B with none gives [A, a1, a2], and B is left out.
     */
    private fun rebuildRefundList() {
        refundItems.clear()

        for (p in refundService.refundItems) {
            p.isProduct = true

            if (p.refundItems.isNotEmpty()) {
                refundItems.add(p)

                refundItems.addAll(p.refundItems)
            }
        }

        productApapter.notifyDataSetChanged()
        updateActionVisibility()
    }

    private fun refundProductItem() {
        productApapter = OrderItemAdapter(context, refundItems)
        // Tapping a product row opens its shop detail page.
        productApapter.addDelegate(ProductDelegate(context
        ) {
            startActivity(ShopActivity.createIntent(context, ShopDetailFragment.ProductDeitailParam(it, "", true)))
        })

        // Tapping a refund item row asks for confirmation, then deletes that item from
        // refundService.
        productApapter.addDelegate(
                RefundColorDelegate(
                context,
                { orderItem: KOrderItem ->
                  orderItem as TiyRefundItem
                  TranslationCaches
                          .smallCache.translateText(
                                  getStringById(R.string.refund_hint_want_delete)
                          ) {
                      it?.run {
                          this@OrderRefundFragment.createFragmentDialog("", this, "", getStringById(R.string.y_sure),
                                  { for (p in refundService.refundItems) {

                                      // Removes the first item with the same orderItemId; the
                                      // break stops iterating the list right after the removal.
                                      for (c in p.refundItems) {
                                          if ((orderItem as TiyRefundItem).orderItemId == c.orderItemId) {
                                              p.refundItems.remove(c)
                                              break
                                          }
                                      }

                                      // When a product's last item is removed, every package entry
                                      // with that productId becomes selectable again and the
                                      // product is dropped from the payload; the outer loop stops
                                      // there.
                                      if (p.refundItems.isEmpty()) {
                                          selectableProducts.addAll(packageProducts.filter { it.productId == p.productId })
                                          refundService.refundItems.remove(p)
                                          break
                                      }
                                  }

                                      rebuildRefundList()
                                  },
                                  {}
                          )?.apply {
                              show()
                          }
                      }
                  }
        }))


        findView<RecyclerView>(R.id.order_refund_items).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            isNestedScrollingEnabled = false
            adapter = productApapter
        }

        // Draws the initial list, which is empty until picks arrive.
        productApapter.notifyDataSetChanged()
    }

    private fun chooseProductColor(product: KOrderProduct) {
        // The product is put under the same key that onHiddenChanged reads back after the color
        // dialog.
        StoreHolder.getDefaultStore().put(AppKeys.orderDetailRefundProductColors, product)
        SelectProductColorFragment().showDialogSafely(fragmentManager, SelectProductColorFragment::class.java.name)
    }

    /**
     * 退货
     */
    fun webAddOrderReturn() {
        // Returns early when isTokenPeriodInvalid reports true, passing a lambda that re-runs this
        // method.
        if (isTokenPeriodInvalid { webAddOrderReturn() }) return

        showDefaultProgress()

        val req = RefundServiceRequest().apply {
            this.setOrderAndService(orderPackage?.orderId ?: "", refundService)
        }

        context?.let { ctx ->
            WebOrderFacade.webAddOrderReturn(ctx, req) {
                // Callbacks arriving after the fragment is detached are ignored, so no view or
                // navigation call runs on a detached fragment.
                if (isAttached()) {
                    dismissProgress()
                    if (it.isSuccess) {
                        // On success the fragment pops and reports RESULT_OK with no data.
                        pop()
                        setFragmentResult(Activity.RESULT_OK, null)
                    } else {
                        checkErrorResponse(it)
                    }
                }
            }
        }
    }

    /**
     * Queries tracking by shipping number and carrier code, sending empty strings when either is
     * missing.
     */
    private fun queryShippingFromServer(top: TiyOrderPackage?) {
        if (isTokenPeriodInvalid { queryShippingFromServer(top) }) return

        TEventOrder.detail_query_shipping.commit(activity)

        showDefaultProgress()

        val req = ShippingQuery()
        req.setShipping(top?.shippingNumber ?: "", top?.shippingService?.code ?: "")

        context?.let { ctx ->
            WebOrderFacade.webOrderQueryShippingInfo(ctx, req) {
                if (!isAttached()) return@webOrderQueryShippingInfo

                dismissProgress()
                if (it.isSuccess) {
                    val tracking: OrderShipTracking? = it.shipTracking
                    if (tracking == null) {
                        showTranslatedToast(getStringById(R.string.toast_order_track_empty))
                        return@webOrderQueryShippingInfo
                    }

                    // Tracking of the H5 show type opens its URL in BrowserActivity; any other
                    // type is saved to preferences before OrderShippingFragment starts.
                    if (OrderShipTracking.OrderShippingShowType.OrderShippingShowTypeH5 == tracking.showType) {
                        startActivity(
                            BrowserActivity.newIntent(
                                activity,
                                getStringById(R.string.bar_title_browser_track),
                                tracking.shippingUrl
                            )
                        )
                    } else {
                        context?.let { context -> PrefExtra.setOrderShipping(context, tracking) }
                        start(OrderShippingFragment())
                    }
                } else {
                    checkErrorResponse(it)
                }
            }
        }
    }

    /**
     * Back presses are always consumed, so cancelAction decides whether the fragment closes.
     */
    override fun onBackPressedSupport(): Boolean {
        cancelAction()
        return true
    }

    override fun onNavigationClick() {
        cancelAction()
    }

    fun cancelAction() {
        // Only a received package with chosen items asks for confirmation first; any other state
        // cancels immediately with RESULT_CANCELED and an empty Bundle.
        if (isPackageReceived && refundItems.size > 0) {
            showPositiveTextDialog(getStringById(R.string.order_details_refund_cancel), getStringById(R.string.y_ok)) {
                it.dismiss()
                setFragmentResult(Activity.RESULT_CANCELED, Bundle())
                pop()
            }
        } else {
            setFragmentResult(Activity.RESULT_CANCELED, Bundle())
            pop()
        }
    }
}
