/*
 * Shows the signed-in user's shopping cart as a flat list of product rows, their item rows and one
 * footer row, and lets the user edit quantities, delete items, pick a coupon and submit an order.
 * Server data arrives through loadCartFromServer into cartProducts. checkItemStatus marks problem
 * products, and rebuildFlatList flattens them into flatCartList, which the adapter and delegates
 * share. applyCartList and refreshViews then recalculate totals and refresh the bottom bar.
 * isEditMode, isOnlyErrorShow and hasInvalidItem are shared state that decide which bars show,
 * what the menu item does and whether checkout is allowed. The views must be bound in onCreateView
 * before any load, because nearly every refresh path touches them.
 */
package wellatra.com.kfashiontiy.moudles.index

import wellatra.com.kfashiontiy.extra.formatUsdPrice
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.LogUtils
import com.ixlenor.falibrary.analysis.TEventCart
import com.ixlenor.falibrary.entry.cart.CartListRow
import com.ixlenor.falibrary.entry.cart.KCartItem
import com.ixlenor.falibrary.entry.cart.KCartProduct
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.entry.product.ProductColor
import com.ixlenor.falibrary.entry.product.ProductPrice
import com.ixlenor.falibrary.web.api.CartRequests
import com.ixlenor.falibrary.web.api.WebOrderFacade
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.cart2.CartDeleteRequest
import com.ixlenor.falibrary.web.cart2.CartSyncRequest
import com.ixlenor.falibrary.web.cartinfo.CartTotalResponse
import com.ixlenor.falibrary.web.order2.OrderProductsResponse
import com.ixlenor.falibrary.web.order2.OrderSubmitRequest
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.createFragmentDialog
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.setProductDetailParam
import wellatra.com.kfashiontiy.extra.setupNavigationMenu
import wellatra.com.kfashiontiy.extra.applyRefreshColors
import wellatra.com.kfashiontiy.extra.showCloseDialog
import wellatra.com.kfashiontiy.extra.showPositiveTextDialog
import wellatra.com.kfashiontiy.extra.showDialogSafely
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.showProgressDialog
import wellatra.com.kfashiontiy.extra.showTranslatedLongToast
import wellatra.com.kfashiontiy.extra.styleEmptyView
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.base.EmptyViewHelper
import wellatra.com.kfashiontiy.moudles.cart.CartActivity
import wellatra.com.kfashiontiy.moudles.cart.CartCaculation
import wellatra.com.kfashiontiy.moudles.chat.ChatFragment
import wellatra.com.kfashiontiy.moudles.chat.ChatLauncher
import wellatra.com.kfashiontiy.moudles.index.cart.CartAdapter
import wellatra.com.kfashiontiy.moudles.index.cart.CartCouponFragment
import wellatra.com.kfashiontiy.moudles.index.cart.CartCouponHelper
import wellatra.com.kfashiontiy.moudles.index.cart.CartCouponNotice
import wellatra.com.kfashiontiy.moudles.index.cart.CartDelegate
import wellatra.com.kfashiontiy.moudles.index.cart.CartDetailClickListener
import wellatra.com.kfashiontiy.moudles.index.cart.CartDetailFragment
import wellatra.com.kfashiontiy.moudles.index.cart.CartFooterDelegate
import wellatra.com.kfashiontiy.moudles.index.cart.ProductDelegate
import wellatra.com.kfashiontiy.moudles.shop.ShopActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopDetailFragment
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.widgets.empty.MoEmptyView
import wellatra.com.kfashiontiy.widgets.notify.TiyNotifyView
import app.session.AppKeys
import app.session.StoreHolder
import com.mikepenz.iconics.utils.colorInt
import app.session.ServiceLocator
import app.common.base.widget.click.AvoidRepeatClickListener
import java.util.ArrayList

/**
 * Runs in one of two modes set by the showNavigation argument. With it, the screen can swipe back
 * and closes itself by popping. Without it, the empty-cart button casts the host to IndexActivity
 * and selects its home tab.
 */
class IndexCartFragment : BaseFragment() {

    companion object {
        private const val ARG_SHOW_NAVIGATION = "isShowNavigation"

        val showNavigationKey: String
            get() = ARG_SHOW_NAVIGATION

        /**
         * Puts the flag under the same key that onCreateView reads; a fragment created without
         * arguments behaves as showNavigation false.
         */
        fun newInstance(isShowNavigation: Boolean): IndexCartFragment {
            val args = Bundle()
            val fragment = IndexCartFragment()
            args.putBoolean(showNavigationKey, isShowNavigation)
            fragment.arguments = args
            return fragment
        }

        /**
         * Request code for the checkout screen opened after a successful order submit;
         * onActivityResult matches on it.
         */
        private const val REQUEST_CODE_CHECKOUT = 4417
        val checkoutRequestCode: Int
            get() = REQUEST_CODE_CHECKOUT

        /**
         * Target request code given to CartCouponFragment; when it comes back with RESULT_OK,
         * onActivityResult reads the chosen coupon from the shared store.
         */
        private const val REQUEST_CODE_COUPON = 274
        val couponRequestCode: Int
            get() = REQUEST_CODE_COUPON
    }

    /**
     * Passed to MoEmptyView.show: the top value by the login empty view, the bottom value by the
     * empty-cart view.
     */
    private val emptyViewOffsetTop = 18
    val emptyViewOffsetBottom = 21

    /**
     * Source data from the last cart query. Status flags are written onto these objects in place,
     * and flatCartList holds the same instances.
     */
    private val cartProducts = ArrayList<KCartProduct>()
    /**
     * Being a val, it is only cleared and refilled in place, which keeps CartAdapter and
     * CartDelegate, both given this same instance, in step with it.
     */
    private val flatCartList = ArrayList<CartListRow>()
    /**
     * Also passed to CartCouponNotice and the coupon manager, and refilled in place on each load.
     */
    private val coupons = ArrayList<KCoupon>()

    /**
     * Flipped by the select-all row; refreshEditViews clears it on each call while editing.
     */
    private var isSelectAll: Boolean = false
    /**
     * Set when any product or item fails a check; it disables checkout and drives the message row.
     * checkItemStatus only ever sets it, so every caller resets it to false before a full recheck.
     */
    private var hasInvalidItem: Boolean = false
    /**
     * Edit mode makes rows selectable, shows the select-all row, hides the coupon and bottom bars,
     * and turns the menu item into the confirm step that deletes the selection.
     */
    private var isEditMode: Boolean = false
    /**
     * When the switch turns this on, only products whose status is not Normal are listed.
     */
    private var isOnlyErrorShow: Boolean = false
    var showNavigation: Boolean = false
        private set

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeLayout: SwipeRefreshLayout
    private var emptyView: MoEmptyView? = null

    private lateinit var bottomAllLayout: LinearLayout
    /**
     * Replaced by recalculate from cartProducts and the selected coupon; also published to the
     * default store for the coupon and detail dialogs.
     */
    var cartCalculation: CartCaculation? = null
        private set
    lateinit var adapter: CartAdapter
    /**
     * Null means no coupon. It is cleared on each load, then set to the best coupon or to the one
     * returned from the coupon dialog.
     */
    private var selectedCoupon: KCoupon? = null
    private val cartDetailClickListener: CartDetailClickListener
    /**
     * Row to scroll back to after a quantity change; applyCartList uses and clears it only on its
     * non-recalculating path.
     */
    private var scrollPosition: Int = 0
    private lateinit var couponNotifyView: TiyNotifyView
    private lateinit var couponLayout: CartCouponNotice
    private lateinit var selectAllCheckBox: ImageView
    private lateinit var placeOrderButton: Button
    private lateinit var detailTotalButton: Button
    lateinit var productDelegate: ProductDelegate
    lateinit var cartDelegate: CartDelegate
    lateinit var footerDelegate: CartFooterDelegate

    /**
     * Row callbacks handed to ProductDelegate and CartDelegate; each acts on flatCartList and the
     * edit-mode state.
     */
    init {
        this.cartDetailClickListener = object : CartDetailClickListener {

            override fun onCloseClick() {
                if (isEditMode) {
                    //全选变化设置
                    var product: KCartProduct? = null
                    // Relies on rebuildFlatList putting each product row right before its own
                    // items. A product row is marked selected, then any following unselected item
                    // with the same productId clears it. Example: product A with a1 selected and
                    // a2 not ends up unselected.
                    for (row in flatCartList) {
                        if (row is KCartProduct) {
                            product = row
                            product.isSelected = true
                            continue
                        }
                        if (row is KCartItem && row.productId.equals(product?.productId)
                                && !row.isSelected && product != null) {
                            product.isSelected = false
                        }
                    }
                    adapter.notifyDataSetChanged()
                    //判断是否全选
                    var selectAll = false
                    // Select-all holds only if every product row is selected. The loop stops at
                    // the first unselected one, and with no product rows the result stays false.
                    for (row in flatCartList) {
                        if (row !is KCartProduct) {
                            continue
                        }
                        selectAll = row.isSelected
                        if (!selectAll) {
                            break
                        }
                    }
                    setSelectAllIcon(selectAll)
                }
            }

            // Wraps the single item in a new product that carries only its productId and sends it
            // as a delete request, then remembers the row position for the later scroll-back.
            override fun onItemQuantityChanged(cartItem: KCartItem, position: Int) {
                val product = KCartProduct()
                product.productId = cartItem.productId
                product.cartItems.add(cartItem)
                deleteFromServer(mutableListOf(product))
                scrollPosition = position
            }

            // Item removal goes through the quantity sync request, not through the delete request.
            override fun onItemRemove(cartItem: KCartItem) {
                updateCartItemNumber(cartItem)
            }

            override fun onProductClick(cartProduct: KCartProduct) {
                // In edit mode a product tap is a selection change: select-all is read from the
                // product rows, and the product's selection is copied onto each of its item rows.
                if (isEditMode) {
                    //判断是否全选
                    var selectAll = false
                    for (row in flatCartList) {
                        if (row !is KCartProduct) {
                            continue
                        }
                        selectAll = row.isSelected
                        if (!selectAll) {
                            break
                        }
                    }
                    for (row in flatCartList) {
                        if (row is KCartItem && row.productId.equals(cartProduct.productId)) {
                            row.isSelected = cartProduct.isSelected
                        }
                    }
                    adapter.notifyDataSetChanged()
                    setSelectAllIcon(selectAll)
                } else {
                    TEventCart.skip_to_detail.commit(activity)
                    //详情
                    if (cartProduct.status == KCartProduct.ProductStatus.ProductInvalid) {
                        // An invalid product opens no detail screen. The translated notice is
                        // shown when translation returns, and nothing is shown if it returns null.
                        TranslationCaches.SMALL_CACHE.translateText(getStringById(R.string.cart_detail_state_invalid)) {
                            if (null != it) {
                                createFragmentDialog("", it)?.show()
                            }
                        }
                        return
                    }
                    val param = ShopDetailFragment.ProductDeitailParam(cartProduct.productId, "", false)
                    // From IndexActivity the detail opens in ShopActivity. From any other host the
                    // parameter is stored on the context and ShopDetailFragment is pushed in this
                    // fragment stack instead.
                    if (getActivity() is IndexActivity) {
                        getActivity()?.startActivity(ShopActivity.createIntent(getActivity(), param))
                    } else {
                        getContext()?.let {
                            it.setProductDetailParam(param)
                        }
                        val fragment = ShopDetailFragment()
                        startFragment(fragment, 2)
                    }
                }
            }

            // Only enters edit mode; leaving it happens through the menu, navigation or back.
            override fun onCheckoutClick() {
                //编辑
                if (!isEditMode) {
                    isEditMode = true
                    refreshEditViews()
                    refreshViews(false)
                }
            }

            // Hides the soft keyboard through BaseFragment and runs next afterwards.
            override fun dismissInput(next: () -> Unit) {
                runAction(next)
            }
        }
    }

    /**
     * The init order matters. The toolbar, bottom bar and swipe layout must be bound before
     * setupViews, because initListViews ends in updateCouponState, which writes to
     * detailTotalButton, and setBottomVisibility touches bottomAllLayout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = LayoutInflater.from(getContext()).inflate(R.layout.f_index_cart, null)
        this.rootView = (rootView)
        val arg = getArguments()
        // Missing arguments count as false.
        showNavigation = arg?.getBoolean(showNavigationKey, false) ?: false
        initToolbar()
        initBottomBar()
        initSwipeLayout()
        setSwipeBackEnable(showNavigation)
        setupViews()
        setRetainInstance(true)
        if(showNavigation){
            return wrapRootView(rootView)
        } else {
            return rootView
        }
    }


    private fun initSwipeLayout() {
        swipeLayout = findView(R.id.swipeLayout) as SwipeRefreshLayout
        applyRefreshColors(swipeLayout)
        // Pull-to-refresh reloads the whole cart; refreshEditViews disables it while editing.
        swipeLayout.setOnRefreshListener {
            loadCartFromServer()
        }
    }

    private fun setupViews() {
        initCartCalculation()
        initListViews()
        // A navigation screen loads at once. In tab mode, loading waits for onHiddenChanged or an
        // activity result to call loadCartData.
        if (showNavigation) {
            loadCartData()
        }
    }

    /**
     * Reloads the cart and rebuilds everything from the response. If the token is stale,
     * isTokenPeriodInvalid receives a lambda that calls this method again, and this call returns.
     */
    fun loadCartFromServer() {
        val retryAction = { loadCartFromServer() }
        if (isTokenPeriodInvalid(retryAction)) return
        //loading
        showRefreshing()
        // The empty view is hidden while loading; applyCartList shows it again if the reloaded
        // cart is empty.
        emptyView?.hide()
        context?.let {
            CartRequests.webCartQuery(it, ResultCallback<CartTotalResponse> { result ->
                if (!isAttached()) return@ResultCallback
                // Results that arrive after the fragment detached are dropped before any view is
                // touched. On both outcomes the activity's bottom bar follows the edit mode and
                // the refresh spinner stops.
                updateActivityToolbar()
                if (result.success) {
                    dismissProgress()
                    recyclerView.smoothScrollToPosition(0)
                    ServiceLocator.getServiceI().setCartCount(result.cartCount)
                    // The lists are refilled in place and hasInvalidItem is cleared before
                    // checkItemStatus(false) re-evaluates. That call also rebuilds flatCartList
                    // and recalculates.
                    cartProducts.clear()
                    cartProducts.addAll(result.getCartProducts())
                    hasInvalidItem = false
                    flatCartList.clear()
                    adapter.notifyDataSetChanged()
                    checkItemStatus(false)
                    // The selected coupon is dropped and the coupon list refilled, then
                    // refreshAfterCouponSelect picks the best coupon for the new totals.
                    // initCoupons runs after that choice because the notice is built with
                    // selectedCoupon.
                    selectedCoupon = null
                    coupons.clear()
                    coupons.addAll(result.coupons)
                    ServiceLocator.couponManager().setCoupons(coupons)
                    refreshAfterCouponSelect()
                    initCoupons()
                    couponLayout.updateCoupon(selectedCoupon)
                    // Rebuilds the menu so the delete item matches whether any rows remain.
                    activity?.invalidateOptionsMenu()
                } else {
                    // On failure the current list stays as it is; only the error handling runs and
                    // the spinner stops.
                    checkErrorResponse(result)
                }
                swipeLayout.setRefreshing(false)
            })
        }
    }

    /**
     * Sends the given products, each carrying only the items to remove. On success it leaves edit
     * mode and reloads the whole cart instead of patching the local lists.
     */
    fun deleteFromServer(deleteItems: List<KCartProduct>) {
        val retryAction = { deleteFromServer(deleteItems) }
        if (isTokenPeriodInvalid(retryAction)) return
        // The progress dialog is closed in the callback on both outcomes, unless the fragment has
        // detached by then.
        showProgressDialog(false)
        // The select-all icon state is sent along with the delete request; it counts only while editing.
        val isSelect = isEditMode && selectAllCheckBox.isSelected()
        val deleteRequest = CartDeleteRequest(deleteItems, isSelect)
        context?.let {
            CartRequests.webCartDeleteItems(it, deleteRequest, ResultCallback<BaseResponse<*>> { result ->
                TEventCart.delete.commit(activity)
                if (!isAttached()) return@ResultCallback
                if (result.success) {
                    isEditMode = false
                    loadCartFromServer()
                } else {
                    checkErrorResponse(result)
                }
                dismissProgress()
            })
        }
    }

    private fun initCouponNotify() {
        couponNotifyView = findView(R.id.cart_top_coupons) as TiyNotifyView
        this.couponNotifyView.setRightArrowIcon()
    }

    /**
     * Rebuilds the coupon notice from the current coupons and selection each time they change.
     * Tapping it stores the coupon list and the calculation in the default store and opens
     * CartCouponFragment with this fragment as target, so the choice returns through
     * onActivityResult.
     */
    private fun initCoupons() {
        initCouponNotify()
        couponLayout = CartCouponNotice(
                context,
                couponNotifyView,
                coupons,
                selectedCoupon,
                {
                    StoreHolder.getDefaultStore().put(AppKeys.getCartCoupons(), coupons)
                    StoreHolder.getDefaultStore().put(AppKeys.cartCaculation, cartCalculation)
                    val dialog = CartCouponFragment()
                    dialog.setTargetFragment(this@IndexCartFragment, REQUEST_CODE_COUPON)
                    dialog.showDialogSafely(fragmentManager, CartCouponFragment::class.java.name)
                }
        )
    }

    fun initCartCalculation() {
        cartCalculation = CartCaculation()
        isOnlyErrorShow = false
    }

    /**
     * All three delegates work on flatCartList, and two of them share the click listener. Stable
     * ids are on. The change animation is switched off, so the frequent notifyDataSetChanged calls
     * redraw rows without a cross-fade.
     */
    private fun initAdapter() {
        adapter = CartAdapter(activity, flatCartList)
        productDelegate = ProductDelegate(activity, cartDetailClickListener)
        cartDelegate = CartDelegate(activity, cartDetailClickListener, flatCartList)
        footerDelegate = CartFooterDelegate(activity)
        adapter.addDelegate(productDelegate)
        adapter.addDelegate(cartDelegate)
        adapter.addDelegate(footerDelegate)
        adapter.setHasStableIds(true)
        recyclerView.layoutManager = LinearLayoutManager(getActivity())
        recyclerView.itemAnimator?.changeDuration = 0
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.adapter = adapter
    }

    /**
     * Handler of the menu item. In edit mode it is the confirm step and deletes the selected
     * items; otherwise it enters edit mode and hides the coupon bar. The activity bottom bar is
     * updated in both cases.
     */
    fun toggleEditMode() {
        if (isEditMode) {
            deleteSelectedItems()
        } else {
            isEditMode = true
            refreshEditViews()
            this.refreshViews(false)
            couponLayout.hide()
        }
        updateActivityToolbar()
    }

    /**
     * The isSelected flag set here is also what deleteFromServer sends along. The same checkmark
     * icon is tinted with the primary color when selected and left in the description color when
     * not.
     */
    private fun setSelectAllIcon(select: Boolean) {
        val drawable = createIcon(Ionicons.Icon.ion_checkmark_circled, 20, getColorCompat(R.color.y_text_desc))
        selectAllCheckBox.isSelected = select
        if (select) {
            selectAllCheckBox.setImageDrawable(drawable?.apply {
                colorInt = getColorCompat(R.color.y_text_primary)
            })
        } else {
            selectAllCheckBox.setImageDrawable(drawable)
        }
    }

    /**
     * Submits the order for all of cartProducts with the computed total, the current full-cut
     * value and the selected coupon id, or an empty code when no coupon is selected.
     */
    private fun placeOrderFromServer() {
        val retryAction = { placeOrderFromServer() }
        if (isTokenPeriodInvalid(retryAction)) return
        TEventCart.place_order.commit(activity)
        showProgressDialog()
        val couponCode = selectedCoupon?.id ?: ""
        val orderRequest = OrderSubmitRequest()
        orderRequest.setCheckoutInfo(cartProducts, cartCalculation?.totalPayMoney ?: 0.0,
                cartCalculation?.currentFullCut, couponCode)
        context?.let {
            WebOrderFacade.webPlaceOrderStep1(it, orderRequest, ResultCallback<OrderProductsResponse> { result ->
                if (!isAttached()) return@ResultCallback
                dismissProgress()
                if (result.success) {
                    TEventCart.place_order.commit(activity)
                    dismissProgress()
                    // The response's errorCode chooses the follow-up. 645 shows a dialog whose OK
                    // reloads the cart. 646, 647 and 200 show a closable message. 100 merges the
                    // returned product data into the cart. 0 opens the checkout screen for a
                    // result. Any other code does nothing further.
                    when (result.errorCode) {
                        645 -> {
                            showPositiveTextDialog(getStringById(R.string.place_order_state_discount_error),
                                    getStringById(R.string.y_ok)) {
                                loadCartFromServer()
                            }
                        }

                        646 ->
                            showCloseDialog(getStringById(R.string.place_order_first_order_error))

                        647 ->
                            showCloseDialog(getStringById(R.string.place_order_count_order_error))

                        200 ->
                            showCloseDialog(getStringById(R.string.place_order_coupon_error))

                        100 ->
                            applyServerProducts(result.products)

                        // The checkout screen gets the order id (an empty string when the server
                        // sent none), the calculation and the address flag; its RESULT_OK is
                        // handled in onActivityResult.
                        0 ->
                            startActivityForResult(
                                    CartActivity.newPlaceOrderIntent(
                                            activity,
                                            result.orderId ?: "",
                                            cartCalculation,
                                            result.enablePaypalAddress
                                    ),
                                    REQUEST_CODE_CHECKOUT
                            )
                    }
                } else {
                    checkErrorResponse(result)
                }
            })
        }
    }

    /**
     * Both branches replace the click handler. When enabled, a tap places the order unless a pull
     * refresh is running; when disabled, a tap only shows a translated toast.
     */
    private fun updatePlaceOrderButton(enable: Boolean) {
        if (enable) {
            activity?.let {
                placeOrderButton.setBackground(ContextCompat.getDrawable(it, R.color.base_btn_primary_bg))
            }
            placeOrderButton.setOnClickAvoidRepeat {
                if (!swipeLayout.isRefreshing)
                    placeOrderFromServer()
            }

        } else {
            activity?.let {
                placeOrderButton.setBackground(ContextCompat.getDrawable(it, R.color.y_text_desc))
            }
            placeOrderButton.setOnClickAvoidRepeat { showTranslatedLongToast(getStringById(R.string.toast_invalid_product)) }
        }
    }

    /**
     * Shared refresh after data or mode changes: optional recalculation, the total label, message
     * rows, bottom bar, checkout state from hasInvalidItem and the delegates' edit flags, then a
     * full adapter refresh.
     */
    private fun refreshViews(recalculateNeeded: Boolean) {
        if (recalculateNeeded) {
            recalculate()
        }
        updateBottomTotal()
        updateMessageViews()
        setBottomVisibility(View.VISIBLE)
        val enableCheckout = !hasInvalidItem
        updatePlaceOrderButton(enableCheckout)
        productDelegate.selectionMode = isEditMode
        cartDelegate.editable = isEditMode
        adapter.notifyDataSetChanged()
    }

    /**
     * The message row shows only when something is invalid, more than one product is listed and
     * edit mode is off; edit mode shows the select-all row instead. Example: a cart with a single
     * invalid product shows neither row.
     */
    fun updateMessageViews() {
        val msgLayout = findView(R.id.cart_msg_ly) as LinearLayout
        val selectAllLayout = findView(R.id.cart_main_select_all_ly) as RelativeLayout
        if (hasInvalidItem && cartProducts.size > 1 && !isEditMode) {
            msgLayout.visibility = View.VISIBLE
            selectAllLayout.visibility = View.GONE
        } else if (isEditMode) {
            selectAllLayout.visibility = View.VISIBLE
            msgLayout.visibility = View.GONE
        } else {
            msgLayout.visibility = View.GONE
            selectAllLayout.visibility = View.GONE
        }
    }

    /**
     * A null cartCalculation stays null. Otherwise it is replaced by whatever reCaculate returns
     * for the current products and coupon.
     */
    private fun recalculate() {
        cartCalculation = cartCalculation?.reCaculate(activity, cartProducts, selectedCoupon)
    }

    /**
     * Also leaves edit mode, so each logged-in load starts outside it.
     */
    private fun resetCalculation() {
        cartCalculation?.reset()
        isEditMode = false
    }

    /**
     * All three texts go through one batch translation, and each falls back to its original when
     * no translation comes back. The callback does nothing once the fragment has no activity.
     */
    private fun showCartEmptyView() {
        setBottomVisibility(View.INVISIBLE)
        val text0 = getStringById(R.string.y_empty)
        val text1 = getStringById(R.string.cart_to_add_hint)
        val text2 = getStringById(R.string.cart_hint_go_shopping_btn)
        TranslationCaches.LARGE_CACHE.translateList(listOf(text0, text1, text2)) {
            if (null == getActivity()) {
                return@translateList
            }
            val view = EmptyViewHelper.bindEmptyWithContent(activity, emptyView, it[text0] ?: text0, it[text1] ?: text1)
            if (view != null) {
                view.setImage(createIcon(Ionicons.Icon.ion_android_sad, 60, getColorCompat(R.color.y_view_ripper)))
                view.setAction(it[text2] ?: text2, EmptyViewAction(2))
                view.show(emptyViewOffsetBottom)
            }
        }
    }

    /**
     * Click handler for empty-view buttons. Type 0 reloads. Type 1 opens the login screen for a
     * result, which onActivityResult turns into a reload. Type 2 closes this screen in navigation
     * mode or switches to the home tab otherwise, and that cast requires an IndexActivity host.
     */
    inner class EmptyViewAction(private val type: Int) : AvoidRepeatClickListener() {

        override fun onAvoidRepeatClick(v: View) {
            when (type) {
                0 -> loadCartFromServer()
                1 -> {
                    startActivityForResult(UserActivity.createIntent(getContext(), USetting.US_LOGIN),
                            UserActivity.firstRequestCode)
                }
                2 -> if (showNavigation) {
                    popBackStackOrFinish()
                } else {
                    (getActivity() as IndexActivity).selectHomeTab()
                }
            }
        }
    }

    /**
     * Shown when no user is logged in; its button uses action type 1 to start login.
     */
    private fun showLoginEmptyView() {
        setBottomVisibility(View.INVISIBLE)
        val text0 = getStringById(R.string.cart_hint_not_signed)
        val text1 = getStringById(R.string.cart_hint_signed_hint)
        val text2 = getStringById(R.string.login_hint_sign_in_btn)
        TranslationCaches.LARGE_CACHE.translateList(listOf(text0, text1, text2)) {
            showEmptyView(it[text0] ?: text0, it[text1] ?: text1, it[text2] ?: text2)
        }
    }

    /**
     * Any null or empty text makes it show nothing. A translation that comes back as an empty
     * string is not replaced by the original, so it also leaves the view hidden.
     */
    private fun showEmptyView(title: String?, msg: String?, actionButtonTile: String?) {
        if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(title) || TextUtils.isEmpty(actionButtonTile)) {
            return
        }
        emptyView?.let {
            it.setImage(createIcon(Ionicons.Icon.ion_android_sad, 60, getColorCompat(R.color.y_view_ripper)))
            it.setTitle(title)
            it.setMsg(msg)
            it.setActionPadding(80, 0, 80, 0)
            it.setAction(actionButtonTile, EmptyViewAction(1))
            it.show(emptyViewOffsetTop)
        }
    }

    /**
     * Applies the local rules to every product and then rebuilds the flat list. With initialStatus
     * true, all statuses are first reset to Normal. With false, statuses set earlier, such as
     * those from applyServerProducts, are kept and only added to.
     */
    private fun checkItemStatus(initialStatus: Boolean = true) {
        if (initialStatus) {
            for (products in cartProducts) {
                products.status = KCartProduct.ProductStatus.Normal
                products.cartItems.forEach {
                    it.status = KCartItem.CartStatus.Normal
                }
            }
        }
        for (products in cartProducts) {
            // Each product needs at least one price entry; the first entry's minQuantity is the
            // minimum order.
            val price = products.productPrices[0]
            // Products already marked invalid are counted and skip the other checks.
            if (products.status == KCartProduct.ProductStatus.ProductInvalid) {
                hasInvalidItem = true
                continue
            }
            // Example: items with colorQty 3 and 4 sum to 7, so a minQuantity of 10 marks the
            // product MinOrder.
            var minOrder = 0
            for (item in products.cartItems) {
                minOrder += item.colorQty
            }
            if (minOrder < price.minQuantity) {
                products.status = KCartProduct.ProductStatus.MinOrder
                hasInvalidItem = true
            }
            for (color in products.cartItems) {
                if (initialStatus) {
                    color.status = KCartItem.CartStatus.Normal
                }
                // Example: colorQty 5 against stock 3 marks the item and its product StockOutOf.
                // This runs after the minimum check, so it overrides MinOrder on the product.
                if (color.colorQty > color.colorSizeStock) {
                    products.status = KCartProduct.ProductStatus.StockOutOf
                    color.status = KCartItem.CartStatus.StockOutOf
                    hasInvalidItem = true
                }
            }
        }
        // Once no invalid item remains, the error-only filter and its switch are turned off before
        // the rebuild.
        if (isOnlyErrorShow) {
            if (!hasInvalidItem) {
                isOnlyErrorShow = false
                val mShowError = findView(R.id.is_only_error_show) as Switch
                mShowError.isChecked = false
            }
        }
        rebuildFlatList()
    }

    /**
     * Merges the product data returned with code 100 into cartProducts by productId, marking
     * invalid products, changed prices, invalid colors and changed or missing sizes.
     * hasInvalidItem is cleared first. With a null or empty list the method returns right after
     * that, without rechecking or rebuilding.
     */
    private fun applyServerProducts(products: List<Product>?) {
        hasInvalidItem = false
        var productChange = false
        if (products == null || products.isEmpty()) {
            return
        }
        for (serverProduct in products) {
            for (localProduct in cartProducts) {
                if (serverProduct.productId.equals(localProduct.productId)) {
                    // The continue moves on to the next local product, so an invalid product also
                    // skips its price and color checks.
                    if (serverProduct.productStutus == Product.getStatusInvalid()) {
                        localProduct.status = KCartProduct.ProductStatus.ProductInvalid
                        hasInvalidItem = true
                        continue
                    }
                    // The price is compared at the tier that the current total quantity selects in
                    // each list. Example: with 12 pieces and tiers starting at 0 and 10, both
                    // sides compare their 10-piece price; if they differ, the old prices go to
                    // productOldPrices and the server prices are adopted.
                    var minOrder = 0
                    for (item in localProduct.cartItems) {
                        minOrder += item.colorQty
                    }
                    val serverPrice = findPriceTier(serverProduct.productPrices, minOrder)
                    if (findPriceTier(localProduct.productPrices, minOrder).price != serverPrice.price) {
                        localProduct.productOldPrices = localProduct.productPrices
                        localProduct.productPrices = serverProduct.productPrices
                        localProduct.status = KCartProduct.ProductStatus.PriceChange
                        productChange = true
                    }

                for (colors in localProduct.cartItems) {
                    for (serverColor in serverProduct.productColors) {
                        // Items are matched to server colors by colorCode and then to sizes by
                        // colorSizeCode. An invalid color marks both the item and its product and
                        // skips the size match.
                        if (serverColor.colorCode.equals(colors.colorCode)) {
                            if (serverColor.colorStatus == ProductColor.getStatusInvalid()) {
                                colors.status = KCartItem.CartStatus.ColorInvalid
                                localProduct.status = KCartProduct.ProductStatus.ColorInvalid
                                hasInvalidItem = true
                                continue
                            }
                            // colorFound records whether the item's size code was found. A changed
                            // stock is copied onto the item and flagged; a size missing from the
                            // server color gives stock 0 and StockOutOf.
                            var colorFound = false
                            for (serverSize in serverColor.colorSizes) {
                                if (serverSize.sizeCode.equals(colors.colorSizeCode)) {
                                    if (serverSize.stock != colors.colorSizeStock) {
                                        colors.status = KCartItem.CartStatus.StockChange
                                        colors.colorSizeStock = serverSize.stock
                                        hasInvalidItem = true
                                    }
                                    colorFound = true
                                }
                            }
                            if (!colorFound) {
                                colors.status = KCartItem.CartStatus.StockOutOf
                                colors.colorSizeStock = 0
                                hasInvalidItem = true
                            }
                        }
                    }
                }
                }
            }
        }
        // The recheck keeps the statuses set above, adds the local minimum and stock checks, and
        // rebuilds and recalculates the list. If a price changed and nothing is invalid, the order
        // is submitted again at once with the updated prices.
        checkItemStatus(false)
        if (productChange && !hasInvalidItem) {
            placeOrderFromServer()
        }
    }

    /**
     * Hides the host's bottom bar while editing and shows it otherwise; hosts other than
     * IndexActivity are left alone.
     */
    private fun updateActivityToolbar() {
        if (activity is IndexActivity) {
            (activity as IndexActivity).setBottomBarHidden(isEditMode)
        }
    }

    /**
     * Publishes the calculation to the store and shows totalPayMoney formatted as USD after the
     * translated label. The footer is the last row of flatCartList, so only that position is
     * notified.
     */
    private fun updateBottomTotal() {
        StoreHolder.getDefaultStore().put(AppKeys.cartCaculation, cartCalculation)
        cartCalculation?.apply {
            TranslationCaches.SMALL_CACHE.translateView(detailTotalButton,
                    "${getStringById(R.string.cart_product_total_t)} ${context?.formatUsdPrice(totalPayMoney)}")
        }
        adapter.notifyItemChanged(flatCartList.size - 1)
    }

    fun showRefreshing() {
        swipeLayout.setRefreshing(true)
    }

    /**
     * Refreshes the host's cart badge before and after the update. An empty cart gets the empty
     * view and a hidden bottom bar, and is still recalculated. Otherwise the edit views are
     * refreshed and either a full refresh with recalculation runs, or the adapter is only notified
     * and the remembered scroll position is restored once.
     */
    fun applyCartList(recalculateNeeded: Boolean) {
        if (activity is IndexActivity) {
            (activity as IndexActivity).refreshCartBadge()
        }
        if (cartProducts.isEmpty()) {
            showCartEmptyView()
            setBottomVisibility(View.GONE)
            recalculate()
            return
        }
        refreshEditViews()
        if (recalculateNeeded) {
            refreshViews(true)
        } else {
            adapter.notifyDataSetChanged()

            if (scrollPosition != 0) {
                recyclerView.scrollToPosition(scrollPosition)
                scrollPosition = 0
            }
        }
        if (activity is IndexActivity) {
            (activity as IndexActivity).refreshCartBadge()
        }
    }

    /**
     * Flattens the products into adapter rows: each product row is followed by its items, and one
     * footer closes the list when any row exists. Example: products with two items and one item
     * give P1, a1, a2, P2, b1, footer, six rows. Each item gets its product's productId, because
     * selection and deletion match items to products by it.
     */
    fun rebuildFlatList() {
        flatCartList.clear()
        adapter.notifyDataSetChanged()
        val newFilterCartProducts = ArrayList<KCartProduct>()
        if (isOnlyErrorShow) {
            val products = ArrayList<KCartProduct>()
            cartProducts.forEach {
                if (it.status != KCartProduct.ProductStatus.Normal) {
                    products.add(it)
                }
            }
            newFilterCartProducts.addAll(products)
        } else {
            newFilterCartProducts.addAll(cartProducts)
        }

        for (productOrigin in newFilterCartProducts) {
            productOrigin.isProduct = true
            flatCartList.add(productOrigin)
            for (item in productOrigin.cartItems) {
                item.productId = productOrigin.productId
                item.isCartItem = true
                flatCartList.add(item)
            }
        }

        if (flatCartList.isNotEmpty()) {
            val footer = CartListRow()

            footer.isProduct = false
            footer.isCartItem = false
            footer.isFooter = true

            flatCartList.add(footer)
        }
        adapter.notifyDataSetChanged()
        // Every rebuild ends in applyCartList with recalculation, so totals and bars follow the
        // new rows.
        applyCartList(true)
    }

    /**
     * Collects the selected item rows and groups them under clones of their products, so the
     * request carries only what is removed. Example: A with a1 selected and a2 not becomes a clone
     * of A holding a1, and a product with no selected item is left out. With nothing selected,
     * edit mode ends locally and no request is sent.
     */
    fun deleteSelectedItems() {
        val allProducts = ArrayList<CartListRow>()
        flatCartList.forEach { if (it.isProduct) allProducts.add(it) }
        val allItems = ArrayList<CartListRow>()
        flatCartList.forEach { if (it.isCartItem) allItems.add(it) }
        val newDeleteCartItems = ArrayList<CartListRow>()
        allItems.forEach { if (it.isSelected) newDeleteCartItems.add(it) }
        val deleteProducts = ArrayList<KCartProduct>()
        allProducts.forEach {
            // The casts rely on rebuildFlatList: rows flagged isProduct are KCartProduct and rows
            // flagged isCartItem are KCartItem, while the footer has both flags false.
            val product = it as KCartProduct
            val newProduct = product.clone()
            newProduct.cartItems.clear()
            newDeleteCartItems.forEach {
                val cartItem = it as KCartItem
                if (cartItem.productId.equals(product.productId)) {
                    newProduct.cartItems.add(cartItem)
                }
            }
            if (!newProduct.cartItems.isEmpty()) {
                deleteProducts.add(newProduct)
            }
        }
        if (deleteProducts.isEmpty()) {
            isEditMode = false
            refreshEditViews()
            this.refreshViews(false)
        } else {
            deleteFromServer(deleteProducts)
        }
    }

    /**
     * Applies the edit and error-only modes to the surrounding views. Pull refresh is off while
     * editing. The select-all row flips every row's selection, product rows and the footer
     * included. The coupon and bottom bars are hidden in either mode. While editing, each call
     * clears select-all.
     */
    fun refreshEditViews() {
        swipeLayout.setEnabled(!isEditMode)
        val selectAll = findView(R.id.cart_main_select_all_ly) as RelativeLayout
        selectAll.setOnClickAvoidRepeat {
            isSelectAll = !isSelectAll
            flatCartList.forEach {
                it.isSelected = isSelectAll
            }
            adapter.notifyDataSetChanged()
            setSelectAllIcon(isSelectAll)
        }
        footerDelegate.updateInfoVisibility(isEditMode, isOnlyErrorShow)
        if (isEditMode || isOnlyErrorShow) {
            couponLayout.hide()
        } else {
            couponLayout.show()
        }
        bottomAllLayout.visibility = if (isEditMode || isOnlyErrorShow) View.GONE else View.VISIBLE
        if (isEditMode) {
            isSelectAll = false
            setSelectAllIcon(isSelectAll)
        }
        activity?.invalidateOptionsMenu()
        if (flatCartList.isEmpty()) {
            showCartEmptyView()
            activity?.invalidateOptionsMenu()
        }
    }

    /**
     * Recalculates with the current coupon, lets CartCouponHelper pick the best coupon from that
     * result, then updateCouponState recalculates with the pick.
     */
    fun refreshAfterCouponSelect() {
        recalculate()
        selectedCoupon = CartCouponHelper.findBestCoupon(coupons, cartCalculation)
        updateCouponState()
    }

    /**
     * Pushes the selection to the notice, recalculates and refreshes the total label; couponLayout
     * and the adapter must already exist.
     */
    fun updateCouponState() {
        couponLayout.updateCoupon(selectedCoupon)
        recalculate()
        updateBottomTotal()
    }

    /**
     * Binds the bottom bar. The total button publishes the current calculation to the default
     * store and then opens CartDetailFragment.
     */
    fun initBottomBar() {
        placeOrderButton = findView(R.id.cart_place_order)
        detailTotalButton = findView(R.id.cart_detail_total)
        bottomAllLayout = findView(R.id.cart_bottom_all) as LinearLayout
        detailTotalButton.setCompoundDrawables(createIcon(Ionicons.Icon.ion_arrow_down_b, 8, getColorCompat(R.color.y_white)), null, null, null)
        detailTotalButton.compoundDrawablePadding = dpToPx(8f)
        // The button starts enabled; refreshViews later sets its state from hasInvalidItem.
        updatePlaceOrderButton(true)
        detailTotalButton.setOnClickAvoidRepeat {
            StoreHolder.getDefaultStore().put(AppKeys.cartCaculation, cartCalculation)
            val dialog = CartDetailFragment()
            dialog.showDialogSafely(fragmentManager, CartDetailFragment::class.java.name)
        }
    }

    /**
     * The detail bar takes the given visibility, while bottomAllLayout stays gone in edit or
     * error-only mode whatever is passed.
     */
    fun setBottomVisibility(visibility: Int) {
        (findView(R.id.cart_detail_parent) as LinearLayout).visibility = visibility
        if (isEditMode || isOnlyErrorShow) {
            bottomAllLayout.visibility = View.GONE
        } else {
            bottomAllLayout.visibility = visibility
        }
    }

    /**
     * Order matters: initCoupons must create couponLayout, and initAdapter must create the
     * adapter, before updateCouponState uses both.
     */
    fun initListViews() {
        recyclerView = findView(R.id.cart_list_recycler) as RecyclerView
        emptyView = findView(R.id.order_list_empty) as MoEmptyView?
        initCoupons()

        if (isAttached()) {
            emptyView = styleEmptyView(emptyView)
        }

        selectAllCheckBox = findView(R.id.cart_main_select_all_cb) as ImageView
        // The switch sets the error-only filter from its checked state and rebuilds the list under
        // it.
        val mShowError = findView(R.id.is_only_error_show) as Switch
        mShowError.setOnClickListener {
            TEventCart.us_cart_show_error_item.commit(activity)
            isOnlyErrorShow = (it as Switch).isChecked
            rebuildFlatList()
        }
        initAdapter()
        setBottomVisibility(View.INVISIBLE)
        updateCouponState()
    }

    /**
     * Without navigation, setupNavigationMenu gets a handler that opens chat, and the navigation
     * icon is removed.
     */
    private fun initToolbar() {
        toolbar = initToolBarWithTitle(getStringById(R.string.bar_title_cart), true)
        if (!showNavigation) {
            setupNavigationMenu(toolbar, false) {
                ChatLauncher(context).openChat(ChatFragment.ChatSourceType.USChatDefaultSourceType.source_type, null)
            }
            toolbar?.setNavigationIcon(null)
        }
    }

    private fun runAction(next: () -> Unit) {
        super.hideSoftKeyboard(next)
    }

    /**
     * Navigation first leaves edit mode, then closes the screen only in navigation mode.
     */
    override fun onNavigationClick() {
        if (isEditMode) {
            isEditMode = false
            refreshEditViews()
            this.refreshViews(false)
            updateActivityToolbar()
        }
        if (showNavigation) {
            popBackStackOrFinish()
        }
    }

    /**
     * Back while editing only leaves edit mode and consumes the press.
     */
    override fun onBackPressedSupport(): Boolean {
        if (isEditMode) {
            isEditMode = false
            refreshEditViews()
            this.refreshViews(false)
            updateActivityToolbar()
            return true
        }
        return super.onBackPressedSupport()
    }

    /**
     * Hiding stops the progress dialog and spinner and hides the bottom bar and empty view.
     * Showing again refreshes the badge and toolbar and reloads the cart.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden && null != getContext()) {
            dismissProgress()
            swipeLayout.setRefreshing(false)
            if (null != placeOrderButton) {
                setBottomVisibility(View.GONE)
                emptyView?.hide()
            }
        } else {
            if (activity is IndexActivity) {
                (activity as IndexActivity).refreshCartBadge()
            }
            initToolbar()
            loadCartData() //显示隐藏的时候加载购物车
        }
    }

    /**
     * Id 3 is the single item added in onPrepareOptionsMenu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            3 -> {
                toggleEditMode()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Rebuilt after each invalidateOptionsMenu. The single item appears only when rows exist and a
     * user is logged in, labelled done in edit mode and delete otherwise.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.clear()
        if (!flatCartList.isEmpty() && ServiceLocator.getUserManager().isLoggedIn()) {
            val item = menu.add(3, 3, 3, getStringById(if (isEditMode) R.string.y_done else R.string.y_delete))
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    /**
     * When logged out, the lists are cleared and the login prompt is shown. When logged in, the
     * calculation is reset, edit mode ends, and the reload is posted after a delay of 50.
     */
    private fun loadCartData() {
        if (!ServiceLocator.getUserManager().isLoggedIn()) {
            cartProducts.clear()
            flatCartList.clear()
            adapter.notifyDataSetChanged()
            showLoginEmptyView()
            activity?.invalidateOptionsMenu()
        } else {
            emptyView?.let {
                if (it.getId() == emptyViewOffsetTop || it.getId() == emptyViewOffsetBottom) {
                    it.hide()
                }
            }
            resetCalculation()
            postDelayedHandler(50) {
                loadCartFromServer()
            }
        }
    }

    /**
     * Keeps the badge and toolbar current each time the screen resumes.
     */
    override fun onResume() {
        super.onResume()
        if (activity is IndexActivity) {
            (activity as IndexActivity).refreshCartBadge()
        }
        initToolbar()
    }

    /**
     * Closes any quantity input keyboard the item rows opened.
     */
    override fun onStop() {
        super.onStop()
        cartDelegate.hideKeyboard()
    }

    /**
     * Syncs one item's quantity. On success, statuses are recomputed from the local data with a
     * full reset, since checkItemStatus defaults to true, and the coupon is re-picked, all without
     * reloading the cart.
     */
    fun updateCartItemNumber(item: KCartItem) {
        val retryAction = { updateCartItemNumber(item) }
        if (isTokenPeriodInvalid(retryAction)) return
        val items = ArrayList<KCartItem>()
        items.add(item)
        showProgressDialog(true)
        val requests = CartSyncRequest(items, item.productId)
        context?.let {
            CartRequests.webCartItemsUpdate(it, requests, ResultCallback<BaseResponse<*>> { result ->
                if (!isAttached()) return@ResultCallback
                dismissProgress()
                if (result.success) {
                    TEventCart.edit_product_number.commit(activity)
                    hasInvalidItem = false
                    checkItemStatus()
                    refreshAfterCouponSelect()
                } else {
                    checkErrorResponse(result)
                }
            })
        }
    }

    // Takes the last price tier whose minimum quantity is at or below the given quantity, else the first one.
    fun findPriceTier(productPrices: List<ProductPrice>, quantity: Int): ProductPrice {
        // Example: tiers with minQuantity 0, 10 and 50 and a quantity of 10 give the 10 tier,
        // because the comparison is inclusive; 9 gives the 0 tier. An empty list throws here.
        var tier = productPrices[0]
        for (price in productPrices) {
            if (quantity >= price.minQuantity) {
                tier = price
            }
        }
        return tier
    }

    /**
     * Only RESULT_OK is handled. A finished checkout closes this screen with RESULT_OK in
     * navigation mode, or reloads in tab mode. A finished login reloads. A coupon result reads the
     * chosen coupon from the store (null if none was stored), rebuilds the notice and
     * recalculates.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == checkoutRequestCode) {
                if (showNavigation) {
                    activity?.setResult(Activity.RESULT_OK)
                    popBackStackOrFinish()
                } else {
                    loadCartData()
                }
            } else if (requestCode == UserActivity.firstRequestCode) {
                loadCartData()
            } else if (requestCode == couponRequestCode) {
                selectedCoupon = StoreHolder.getDefaultStore().get<KCoupon?>(AppKeys.cartChoosedCoupons, null)
                initCoupons()
                updateCouponState()
                LogUtils.i(selectedCoupon)
            }
        }
    }
}
