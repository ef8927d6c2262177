/*
 * Shows the user's expired coupons in a list that does not scroll itself, and fetches them again
 * each time the fragment is shown. onCreateView inflates the layout, and initViews looks up the
 * empty view and the RecyclerView and builds an adapter over the shared coupons list. When
 * onHiddenChanged reports the fragment as shown, webQueryCoupons refills that list in place, sorts
 * it and tells the adapter. An empty result swaps the list and its description text for a
 * translated empty message. initViews has to run before any query, because the callback uses its
 * lateinit views.
 */
package wellatra.com.kfashiontiy.moudles.user.coupon.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.falibrary.analysis.TEventUser
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.utils.ScreenSize
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.parse.request.CouponsRequest
import com.ixlenor.falibrary.web.parse.request.ExpiredRequest
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.showProgress
import wellatra.com.kfashiontiy.moudles.user.coupon.CouponAdapter
import wellatra.com.kfashiontiy.moudles.user.coupon.CouponView
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.widgets.empty.MoEmptyView
import java.util.Comparator
import java.util.HashMap

class CouponExpiredFragment : Fragment() {

    lateinit var couponAdapter: CouponAdapter

    lateinit var couponRecycler: RecyclerView
    lateinit var mContentView: View

    private lateinit var emptyView: MoEmptyView

    /**
     * This same instance is handed to CouponAdapter, so it is only changed in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old one.
     */
    val coupons: MutableList<KCoupon> = arrayListOf()

    fun initData() {}

    private fun showLoginEmptyView() {
        TranslationCaches.smallCache.translateTextWithDefaults(getStringById(R.string.y_empty)) {
            emptyView.apply {
                setImage(createIcon(this@CouponExpiredFragment.context, Ionicons.Icon.ion_android_sad, 60, getFragmentColor(R.color.y_view_ripper)))
                setTitle(it)
                showDefault()
            }
        }
    }

    private fun webQueryCoupons() {
        // This method is passed to isTokenPeriodInvalid as a lambda, and when that call returns
        // true no request is sent.
        if (isTokenPeriodInvalid { webQueryCoupons() }) return
        val progress = showProgress()
        val request = ExpiredRequest(true)
        // A detached fragment has no context, and then the method returns here without sending a
        // request.
        CardApi.requestCoupons(context ?: return, request, object : ResultCallback<CouponsRequest> {
            override fun onResult(response: CouponsRequest) {
                progress?.dismiss()
                if (response.success) {
                    coupons.clear()
                    // sortWith reorders response.coupons in place, so the list copied in by addAll
                    // is already in expiry order.
                    sortCoupons(response.coupons)
                    coupons.addAll(response.coupons)
                    couponAdapter.notifyDataSetChanged()
                    // The coupon_desc text is hidden and shown together with the recycler, so it
                    // never appears over an empty list.
                    if (coupons.isEmpty()) {
                        showLoginEmptyView()
                        couponRecycler.visibility = View.GONE
                        mContentView.findViewById<TextView>(R.id.coupon_desc).visibility = View.GONE
                    } else {
                        emptyView.hide()
                        couponRecycler.visibility = View.VISIBLE
                        mContentView.findViewById<TextView>(R.id.coupon_desc).visibility = View.VISIBLE
                    }
                } else {
                    checkErrorResponse(response)
                }
            }
        })
    }

    fun initViews() {
        emptyView = mContentView.findViewById(R.id.coupon_list_empty)
        // The cast requires the empty view's parent to be a RelativeLayout. With a screen height
        // of 1000 px, the integer division gives 1000 - 333 = 667 px.
        val params = emptyView.layoutParams as RelativeLayout.LayoutParams
        // The empty view takes two thirds of the screen height
        params.height = ScreenSize.getHeight(context as Activity) - ScreenSize.getHeight(context as Activity) / 3
        emptyView.layoutParams = params

        couponRecycler = mContentView.findViewById(R.id.coupon_list_recycler)
        // canScrollVertically returning false, along with nested scrolling turned off, stops the
        // list from scrolling by itself; all of its items are laid out in one pass.
        couponRecycler.layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        couponRecycler.setNestedScrollingEnabled(false)
        couponRecycler.setHasFixedSize(true)
        couponRecycler.isFocusable = false
        // The adapter holds the coupons list itself, so later changes to that list show up after
        // notifyDataSetChanged.
        couponAdapter = CouponAdapter(context, R.layout.coupon_item, coupons, CouponView.CouponViewModel.UserExpire)
        couponRecycler.adapter = couponAdapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        TEventUser.user_expired_coupons.commit(activity)
        mContentView = inflater.inflate(R.layout.f_coupon_list_child_expired, null)
        initData()
        initViews()
        return mContentView
    }


    /**
     * The query runs only when the fragment changes from hidden to shown, so creating the view
     * does not load any coupons by itself.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && context != null) webQueryCoupons()
    }

    fun sortCoupons(result: MutableList<KCoupon>) {
        result.sortWith(ExpiredCouponComparator)
    }

    // Latest expiry first; coupons with the same expiry are ordered by latest use
    private object ExpiredCouponComparator : Comparator<KCoupon> {
        override fun compare(o1: KCoupon, o2: KCoupon): Int {
            // Values are read crosswise, o2 into dt1 and o1 into dt2, which makes the order
            // descending. Expiries of 200 for o1 and 100 for o2 give dt1=100 and dt2=200, so the
            // result is -1 and o1 comes first. With equal expiries and used times of 30 for o1 and
            // 50 for o2, the result is 1 and o2 comes first.
            val dt1 = if (o1.expiredTimeStamp == o2.expiredTimeStamp) o2.usedTimeStamp else o2.expiredTimeStamp
            val dt2 = if (o1.expiredTimeStamp == o2.expiredTimeStamp) o1.usedTimeStamp else o1.expiredTimeStamp
            return when {
                dt1 < dt2 -> -1
                dt1 == dt2 -> 0
                else -> 1
            }
        }
    }

    private var viewCache: HashMap<Any, Any>? = null
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    fun clearViewCache() {
        viewCache?.clear()
    }
}
