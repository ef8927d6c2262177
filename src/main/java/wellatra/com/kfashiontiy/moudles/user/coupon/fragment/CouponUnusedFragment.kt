/*
 * Lists the user's unused coupons and lets them redeem a coupon code. onCreateView calls
 * initViews, which sets up the empty view, the non-scrolling recycler and the apply button, then
 * runs queryCoupons. queryCoupons sends ExpiredRequest(false), sorts the result with
 * ExpiryComparator and copies it into coupons, which both the adapter and the couponManager read.
 * The apply button opens an input dialog that calls exchangeCoupon, and a successful exchange runs
 * queryCoupons again. initViews must finish before any query callback arrives, because the
 * callbacks use the lateinit views and the adapter.
 */
package wellatra.com.kfashiontiy.moudles.user.coupon.fragment

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.ixlenor.falibrary.analysis.TEventUser
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.utils.ScreenSize
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.parse.request.CodeRequest
import com.ixlenor.falibrary.web.parse.request.CouponRequest
import com.ixlenor.falibrary.web.parse.request.CouponsRequest
import com.ixlenor.falibrary.web.parse.request.ExpiredRequest
import com.ixlenor.fawholesale.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import app.session.ServiceLocator
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.createInputDialog
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.getFormattedString
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.showTranslatedMessageDialog
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.user.coupon.CouponAdapter
import wellatra.com.kfashiontiy.moudles.user.coupon.CouponView
import wellatra.com.kfashiontiy.widgets.empty.MoEmptyView
import java.util.Comparator

class CouponUnusedFragment : BaseFragment() {
    private lateinit var emptyView: MoEmptyView
    lateinit var couponRecycler: RecyclerView
    /**
     * Set each time the apply dialog opens and kept after the dialog closes, so onPause can still
     * hide the keyboard for it.
     */
    var inputEditText: TextInputEditText? = null
        private set

    lateinit var couponAdapter: CouponAdapter
    /**
     * The adapter receives this same list, so it is only cleared and refilled in place, never
     * reassigned.
     */
    val coupons: MutableList<KCoupon> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = (inflater.inflate(R.layout.f_coupon_list_child_unused, null))
        TEventUser.user_unused_coupons.commit(activity)
        initListeners()
        initViews()
        return rootView!!
    }


    /**
     * Reloads the coupons whenever the fragment is shown again, but only while it is still
     * attached to a context.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && context != null) {
            queryCoupons()
        }
    }

    override fun onPause() {
        super.onPause()
        inputEditText?.let { KeyboardUtils.hideSoftInput(it) }
    }

    fun initListeners() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun initViews() {
        emptyView = findView(R.id.coupon_list_empty)
        var lp = emptyView.layoutParams as RelativeLayout.LayoutParams
        // Casts the context to Activity, so the fragment must be hosted by an Activity or this
        // throws a ClassCastException.
        val height = ScreenSize.getHeight(context as Activity)
        // Sets the empty view to two thirds of the screen height; for example, 1920 - 1920 / 3 =
        // 1280.
        lp.height = height - ScreenSize.getHeight(context as Activity) / 3
        emptyView.layoutParams = lp

        (findView(R.id.coupon_exchange_coupons) as TextView).setOnClickListener {
            TEventUser.user_apply_coupon.commit(activity)
            showApplyCouponDialog()
        }
        couponRecycler = findView(R.id.coupon_list_recycler)
        // With vertical scrolling turned off, the recycler itself does not scroll through its
        // items.
        val manager = object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        couponRecycler.layoutManager = manager
        couponRecycler.isNestedScrollingEnabled = false
        couponRecycler.setHasFixedSize(true)
        couponRecycler.isFocusable = false
        // The UserUnuser mode picks how CouponView draws each item for this unused list.
        couponAdapter = CouponAdapter(context, R.layout.coupon_item, coupons, CouponView.CouponViewModel.UserUnuser)
        couponRecycler.adapter = couponAdapter
        queryCoupons()
    }

    private fun showApplyCouponDialog() {
        val inflater = LayoutInflater.from(context)
        var dialog: Dialog? = null
        val view: View? = inflater.inflate(R.layout.base_dialog_edittext, null)
        inputEditText = view?.findViewById(R.id.text_input_edit_text)
        inputEditText?.hint = getStringById(this, R.string.user_coupon_hint_input)
        inputEditText?.inputType = InputType.TYPE_CLASS_TEXT
        val layout: TextInputLayout? = view?.findViewById(R.id.text_input_layout)
        layout?.isCounterEnabled = false
        // Shows the keyboard and focuses the field before the dialog is created, so typing can
        // start at once.
        KeyboardUtils.showSoftInput()
        inputEditText?.requestFocus()

        context?.let {
            dialog = it.createInputDialog(innerView = view, positiveText = getStringById(this, R.string.y_apply), positive =
                    {
                        super.hideSoftKeyboard {
                            // Runs only after the keyboard is hidden. Blank or whitespace-only
                            // input is dropped without a request or a message.
                            val text: String = inputEditText?.text.toString().trim()
                            if (text.isNotEmpty()) {
                                exchangeCoupon(text)
                            }
                        }
                    }, dismiss = {
                super.hideSoftKeyboardDelayed()
            }
            )
        }
        // Outside touches cannot close the dialog, so it closes only through its own buttons.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    private fun queryCoupons() {
        // Passes itself as the retry callback and stops when the token check returns true.
        if (isTokenPeriodInvalid(this, {
                    queryCoupons()
                })) return

        // The progress dialog is dismissed on every response, whether it succeeded or failed.
        val dialog = showDefaultProgress(this)
        getContext()?.let {
            CardApi.queryCoupons(it, ExpiredRequest(false), object : ResultCallback<CouponsRequest> {
                override fun onResult(response: CouponsRequest) {
                    dialog?.dismiss()
                    if (response.success) {
                        // The new list replaces the old one completely rather than being merged,
                        // so duplicates from earlier loads cannot build up.
                        coupons.clear()
                        response.coupons.let {
                            sortCoupons(it)
                            coupons.addAll(it)
                        }
                        // Gives the shared coupon manager the same sorted list that the adapter
                        // shows.
                        ServiceLocator.couponManager().setCoupons(coupons)
                        couponAdapter.notifyDataSetChanged()
                        if (coupons.isEmpty()) {
                            showEmptyView()
                            couponRecycler.visibility = View.GONE
                        } else {
                            hideEmptyView()
                            couponRecycler.visibility = View.VISIBLE
                        }
                        (this@CouponUnusedFragment.findView<View>(R.id.coupon_exchange_coupons) as TextView).visibility = View.VISIBLE
                    } else {
                        // Any failure is passed to the shared error handler, and the current list
                        // stays as it was.
                        checkErrorResponse(this@CouponUnusedFragment, response)
                    }
                }
            })
        }
    }

    // Earliest expiry first; on equal expiry the later start comes first.
    object ExpiryComparator : Comparator<KCoupon> {
        /**
         * If the expiries differ, they are compared directly: expiry 100 against expiry 200 gives
         * -1. If they are equal, the start times are compared with the arguments swapped: starts
         * 50 and 80 compare as 80 < 50, which is false, giving 1, so the start of 80 sorts first.
         */
        override fun compare(o1: KCoupon, o2: KCoupon): Int {
            val o1StartTimeStamp: Long
            val o2StartTimeStamp: Long
            if (o1.expiredTimeStamp == o2.expiredTimeStamp) {
                o1StartTimeStamp = o2.startTimeStamp
                o2StartTimeStamp = o1.startTimeStamp
            } else {
                o1StartTimeStamp = o1.expiredTimeStamp
                o2StartTimeStamp = o2.expiredTimeStamp
            }
            // Compares explicitly instead of subtracting, so a difference between large Long
            // timestamps cannot overflow.
            return if (o1StartTimeStamp < o2StartTimeStamp) {
                -1
            } else if (o1StartTimeStamp == o2StartTimeStamp) {
                 0
            } else {
                1
            }
        }
    }


    fun sortCoupons(result: MutableList<KCoupon>) {
        // Sorts in place; queryCoupons relies on this to order the list before copying it into
        // coupons.
        result.sortWith(ExpiryComparator)
    }


    private fun showEmptyView() {
        emptyView.setImage(
            createIcon(
                context,
                Ionicons.Icon.ion_android_sad,
                60,
                getFragmentColor(this, R.color.y_view_ripper)
            )
        )

        // An empty title leaves only the sad icon on the default empty view.
        emptyView.setTitle("")
        emptyView.showDefault()
    }

    private fun hideEmptyView() {
        emptyView.hide()
    }

    override fun onNavigationClick() {
        hideSoftInput()
        // Hides the keyboard before leaving the screen, then pops the back stack or finishes the
        // activity.
        popBackStackOrFinish()
    }

    fun exchangeCoupon(code: String) {
        // Uses the same token check as queryCoupons, with a retry that reuses the same code.
        if (isTokenPeriodInvalid(this, {
                    exchangeCoupon(code)
                })) {
            return
        }
        val dialog = showDefaultProgress(this)
        context?.let {
            CardApi.exchangeCoupon(it, CodeRequest(code), object : ResultCallback<CouponRequest> {
                override fun onResult(response: CouponRequest) {
                    dialog?.dismiss()
                    if (response.success) {
                        // Reloads the list so the redeemed coupon appears. The toast shows the
                        // redeemed coupon's amountTitle.
                        queryCoupons()
                        showTranslatedToast(
                            this@CouponUnusedFragment, getFormattedString(
                                this@CouponUnusedFragment,
                                R.string.user_coupon_applied_succ,
                                response.coupon.amountTitle
                            )
                        )
                    } else {
                        // Code 700 shows the app's own invalid-code text. Code 701 shows the
                        // server's errorMessage. Every other code goes to the shared error
                        // handler.
                        when (response.errorCode) {
                            700 -> {
                                showTranslatedMessageDialog(
                                    getStringById(this@CouponUnusedFragment, R.string.user_coupon_hint_invalid)
                                )
                            }
                            701 -> {
                                val message: String = response.errorMessage
                                showTranslatedMessageDialog(message)
                            }
                            else -> checkErrorResponse(this@CouponUnusedFragment, response)
                        }
                    }
                }
            })
        }
    }
}
