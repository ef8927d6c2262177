/*
 * Shows the cart's coupons in a dialog and lets the user pick one, pick none, redeem a coupon code
 * or refresh the list from the server. onCreateView first fills coupons from the coupon manager's
 * cache, working out each coupon's cut against the stored cart calculation and putting choosable
 * coupons first, then builds the views and the adapter over that same list. A choice is handed
 * back by putting the coupon, or null, into StoreHolder under cartChoosedCoupons and calling the
 * target fragment's onActivityResult with couponRequestCode. A redeemed code or a refresh
 * re-fetches the coupons, refills the shared list in place, updates the manager cache and notifies
 * the adapter.
 */
package wellatra.com.kfashiontiy.moudles.index.cart

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.fawholesale.R
import com.ixlenor.falibrary.analysis.TEventCart
import com.ixlenor.falibrary.analysis.TEventUser
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.utils.NumberUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.parse.request.CodeRequest
import com.ixlenor.falibrary.web.parse.request.CouponRequest
import com.ixlenor.falibrary.web.parse.request.CouponsRequest
import com.ixlenor.falibrary.web.parse.request.ExpiredRequest
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.createInputDialog
import wellatra.com.kfashiontiy.extra.getFormattedString
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showProgress
import wellatra.com.kfashiontiy.extra.showTranslatedMessageDialog
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.moudles.base.BaseDialogFragment
import wellatra.com.kfashiontiy.moudles.cart.CartCaculation
import wellatra.com.kfashiontiy.moudles.index.IndexCartFragment
import wellatra.com.kfashiontiy.moudles.user.coupon.CouponAdapter
import wellatra.com.kfashiontiy.moudles.user.coupon.CouponView
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.widgets.empty.MoEmptyView
import app.session.AppKeys
import app.session.ServiceLocator
import app.session.StoreHolder

/**
 * 优惠券选择
 * 优惠券 的 列表展示
 */
class CartCouponFragment : BaseDialogFragment() {

    private lateinit var couponRecycler: RecyclerView
    private lateinit var applyCouponButton: TextView
    private lateinit var closeImgView: ImageView
    private lateinit var emptyView: MoEmptyView

    /**
     * Read from StoreHolder in loadCoupons; when it is null no cut amounts are computed from the
     * cache, the subtotal shows as 0.0 and no adapter is created.
     */
    var cartCaculation: CartCaculation? = null

    /**
     * The adapter holds this exact list, so webQueryCoupons clears and refills it rather than
     * assigning a new list; otherwise the adapter would keep showing stale items.
     */
    val coupons = mutableListOf<KCoupon>()

    /**
     * Assigned only when cartCaculation is non-null, which is why webQueryCoupons checks
     * isInitialized before notifying it.
     */
    lateinit var couponAdapter: CouponAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Every later findViewById goes through mContentView, so it must be set before initViews
        // runs.
        val rootView = inflater.inflate(R.layout.f_index_cart_detail_coupons, null)
        mContentView = rootView

        // loadCoupons has to come before initViews, because the subtotal label and the adapter
        // both read cartCaculation and coupons.
        loadCoupons()

        initViews()

        applyBottomStyle()
        return mContentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun loadCoupons() {
        // Defaults to null when the cart has not stored a calculation under this key.
        cartCaculation = StoreHolder.instance().get<CartCaculation?>(AppKeys.cartCaculation, null)
        //从本地读取优惠券
        val cacheCoupons = ServiceLocator.couponManager().coupons
        // Each coupon's cut is computed against fullCutAfterMoney; with no cart calculation this
        // step is skipped, whereas a refresh uses 0.0 instead.
        for (coupon in cacheCoupons) {
            cartCaculation?.let {
                coupon.computeCutAmount(it.fullCutAfterMoney)
            }
        }
        // sortCoupons reorders the list it is given in place, here the list returned by the coupon
        // manager, before it is copied into coupons.
        sortCoupons(cacheCoupons)
        coupons.addAll(cacheCoupons)
    }

    ///////////////////////////////////////////////////////////////////////////
    // 初始化视图
    ///////////////////////////////////////////////////////////////////////////
    fun initViews() {
        // Besides wiring the buttons, this shows the order subtotal as "US$" plus
        // NumberUtils.round(subTotal, 2), with 0.0 when there is no cart calculation.
        emptyView = mContentView.findViewById(R.id.coupon_list_empty)

        applyCouponButton = mContentView.findViewById(R.id.cart_coupon_apply_coupons_btn)
        applyCouponButton.setOnClickAvoidRepeat {
            clickApplyButton()
        }
        closeImgView = mContentView.findViewById(R.id.cart_coupon_close)
        // The close and refresh icons are drawn only while an activity is attached; the click
        // listeners below are set either way.
        activity?.let { a ->
            closeImgView.setImageDrawable(
                createIconDrawable(
                    a, Ionicons.Icon.ion_android_close, size = 12,
                    color = ContextCompat.getColor(a, R.color.y_icon_lighter)
                )
            )
            mContentView.findViewById<ImageView>(R.id.cart_coupon_refresh).setImageDrawable(
                createIconDrawable(
                    a, Ionicons.Icon.ion_android_refresh, size = 14,
                    color = ContextCompat.getColor(a, R.color.y_icon_lighter)
                )
            )
        }
        closeImgView.setOnClickAvoidRepeat {
            dismiss()
        }
        mContentView.findViewById<View>(R.id.cart_coupon_refresh).setOnClickAvoidRepeat {
            TEventCart.cart_coupon_refresh.commit(context)
            webQueryCoupons()
        }
        // Calling selectCoupon with no argument stores null, which tells the cart that no coupon
        // is to be used.
        mContentView.findViewById<View>(R.id.cart_coupon_unuse).setOnClickAvoidRepeat {
            TEventCart.cart_coupon_dont_use.commit(context)
            selectCoupon()
        }

        //展示订单金额
        TranslationCaches.pageTranslator().translateView(
            mContentView.findViewById<TextView>(R.id.cart_coupin_total),
            getFormattedString(
                R.string.coupon_for_us,
                "US$${NumberUtils.round(cartCaculation?.subTotal ?: 0.0, 2)}"
            )
        )

        initRecyclerViews()
    }

    ///////////////////////////////////////////////////////////////////////////
    // 优惠券列表的RecyclerView
    ///////////////////////////////////////////////////////////////////////////
    fun initRecyclerViews() {
        couponRecycler = mContentView.findViewById(R.id.cart_coupon_recycler)
        val layoutManager = LinearLayoutManager(context)
        couponRecycler.layoutManager = layoutManager

        // The adapter gets the cart's current coupon and subtotal, the code-entry lambda and a
        // click handler; without a cart calculation the list stays without an adapter.
        cartCaculation?.let { caculation ->
            couponAdapter = CouponAdapter(
                context,
                R.layout.coupon_item,
                coupons,
                CouponView.CouponViewModel.CartChoose,
                caculation.coupon,
                caculation.subTotal,
                this.clickApplyButton,
                {
                    // Coupons that do not allow choosing ignore taps, so the dialog stays open.
                    if (it.isAllowChoose()) {
                        selectCoupon(it)
                    }
                }
            )
            couponRecycler.adapter = couponAdapter
        }

        // Only the empty view is updated here; the recycler's visibility is left as laid out.
        if (coupons.isEmpty()) {
            showLoginEmptyView()
        }
    }

    /**
     * A property initialised at construction, so it exists before onCreateView passes it to the
     * adapter; it translates the hint text and then opens the code-entry dialog.
     */
    private var clickApplyButton: () -> Unit = {
        TranslationCaches.pageTranslator().translateText(
            getStringById(R.string.user_coupon_hint_enter)
        ) {
            // The dialog opens only when the translator returns a non-null text.
            it?.run { clickApplyCoupon(it) }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 选择优惠券
    ///////////////////////////////////////////////////////////////////////////
    fun selectCoupon(coupon: KCoupon? = null) {
        // Without a target fragment nothing is stored and the dialog is not dismissed.
        if (targetFragment != null) {
            // The coupon is stored before onActivityResult fires so that the target can read it
            // from StoreHolder in that callback.
            StoreHolder.instance().put(AppKeys.cartChoosedCoupons, coupon)
            targetFragment?.onActivityResult(IndexCartFragment.couponRequestCode, Activity.RESULT_OK, Intent())
            dismiss()
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 输入优惠券代码
    ///////////////////////////////////////////////////////////////////////////
    fun clickApplyCoupon(des: String) {
        TEventUser.user_apply_coupon.commit(activity)
        val inflater = LayoutInflater.from(requireContext())
        val view: View? = inflater.inflate(R.layout.base_dialog_edittext, null)
        val editText = view?.findViewById<TextInputEditText>(R.id.text_input_edit_text)
        val textInputLayout = view?.findViewById<TextInputLayout>(R.id.text_input_layout)

        editText?.hint = getStringById(R.string.user_coupon_hint_input)
        editText?.inputType = InputType.TYPE_CLASS_TEXT
        textInputLayout?.isCounterEnabled = false

        // The keyboard is requested before the dialog is shown, so it is up when the input field
        // appears.
        KeyboardUtils.showSoftInput()

        // createInputDialog is only reached with a non-null context; otherwise dialog stays null
        // and the show calls below do nothing.
        var dialog = context?.let {
            it.createInputDialog(
                innerView = view,
                positiveText = getStringById(R.string.y_apply),
                positive = {
                    hideSoftInput {
                        // The text is trimmed, so input made only of spaces is ignored and no
                        // request is sent.
                        val name = editText?.text.toString().trim()
                        if (name.isNotEmpty()) {
                            // 兑换优惠券码
                            webExchangeCoupons(name)
                        }
                    }
                },
                negative = {
                    hideSoftInput()
                })
        }

        // Tapping outside does not close the dialog, so it closes only through its positive or
        // negative button.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    // 延迟隐藏软键盘, 之后执行 next
    private fun hideSoftInput(next: () -> Unit = {}) {
        // The keyboard is hidden 500 ms later and next runs right after, so a redeem request
        // starts about half a second after Apply is tapped.
        super.postDelayed(500) {
            KeyboardUtils.hideSoftInput(applyCouponButton)
            next()
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 兑换优惠券
    ///////////////////////////////////////////////////////////////////////////
    fun webExchangeCoupons(code: String) {
        // If isTokenPeriodInvalid returns true, this method stops and the callback is handed over;
        // that callback calls webExchangeCoupons again with the same code.
        val callback = {
            webExchangeCoupons(code)
        }
        if (isTokenPeriodInvalid(callback)) {
            return
        }
        val progress = showProgress()
        val request = CodeRequest(code)

        // The request is sent only while the fragment has a context.
        context?.let { c ->
            CardApi.exchangeCoupon(c, request, object : ResultCallback<CouponRequest> {
                override fun onResult(result: CouponRequest) {
                    progress?.dismiss()
                    if (!result.success) {
                        // For example, error 700 shows the fixed "invalid" message, 701 shows the
                        // server's own message, and any other code goes to checkErrorResponse.
                        when (result.errorCode) {
                            700 -> {
                                showTranslatedMessageDialog(getStringById(R.string.user_coupon_hint_invalid))
                            }
                            701 -> {
                                showTranslatedMessageDialog(result.errorMessage)
                            }
                            else -> {
                                checkErrorResponse(result)
                            }
                        }
                    } else {
                        // On success the list is fetched again so the new coupon appears, and the
                        // toast shows the redeemed coupon's amountTitle.
                        webQueryCoupons()
                        showTranslatedToast(
                            getFormattedString(
                                R.string.user_coupon_applied_succ,
                                result.coupon.amountTitle
                            )
                        )
                    }
                }
            })
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 刷新优惠券
    ///////////////////////////////////////////////////////////////////////////
    private fun webQueryCoupons() {
        // Same retry pattern as webExchangeCoupons: while isTokenPeriodInvalid returns true, the
        // refresh is handed over as a callback and this call returns.
        if (isTokenPeriodInvalid {
                webQueryCoupons()
            }) {
            return
        }
        val progress = showProgress()
        val request = ExpiredRequest(false)
        context?.let { c ->
            CardApi.queryCoupons(c, request, object : ResultCallback<CouponsRequest> {
                override fun onResult(result: CouponsRequest) {
                    progress?.dismiss()
                    if (result.success) {
                        // The list is cleared only on success, so a failed refresh keeps the old
                        // items.
                        coupons.clear()
                        result.coupons.forEach {
                            // Without a cart calculation the cut is computed against 0.0.
                            it.computeCutAmount(cartCaculation?.fullCutAfterMoney ?: 0.0)
                        }
                        sortCoupons(result.coupons)
                        coupons.addAll(result.coupons)
                        // Updating the manager means the next opening of this dialog starts from
                        // the refreshed coupons.
                        ServiceLocator.couponManager().setCoupons(result.coupons)
                        if (::couponAdapter.isInitialized) couponAdapter.notifyDataSetChanged()
                        // Unlike the first load, a refresh also toggles the recycler's visibility
                        // and re-shows the subtotal label.
                        if (coupons.isEmpty()) {
                            showLoginEmptyView()
                            couponRecycler.visibility = View.GONE
                        } else {
                            emptyView.visibility = View.GONE
                            couponRecycler.visibility = View.VISIBLE
                            mContentView.findViewById<TextView>(R.id.cart_coupin_total).visibility =
                                View.VISIBLE
                        }
                    } else {
                        checkErrorResponse(result)
                    }
                }
            })
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 优惠券为空的时候, 设置展示效果
    ///////////////////////////////////////////////////////////////////////////
    private fun showLoginEmptyView() {
        // The icon, title and default state are set only once the translated title arrives in the
        // callback.
        TranslationCaches.commonTranslator().translateText(
            getStringById(R.string.coupon_empty)
        ) { translatedText ->
            emptyView.setImage(
                getContext().createIcon(
                    Ionicons.Icon.ion_android_sad,
                    60,
                    getFragmentColor(R.color.y_view_ripper)
                )
            )
            emptyView.setTitle(translatedText)
            emptyView.showDefault()
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 可选的优惠券排在前面
    ///////////////////////////////////////////////////////////////////////////
    fun sortCoupons(result: MutableList<KCoupon>) {
        // compareByDescending on a Boolean puts true before false, and sortWith is stable, so
        // [A(no), B(yes), C(no), D(yes)] becomes [B, D, A, C], with the original order kept within
        // each group.
        result.sortWith(compareByDescending { it.isAllowChoose() })
    }
}
