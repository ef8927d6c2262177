/*
 * Keeps the coupon list in the shared store and refreshes it from the server. fetchCoupons calls
 * CardApi.campaign_expired with ExpiredRequest(false) and stores result.coupons only when the
 * result reports success; otherwise the stored list stays. A null activity skips the request.
 */
package app.store

import android.app.Activity
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.parse.request.CouponsRequest
import com.ixlenor.falibrary.web.parse.request.ExpiredRequest

class CouponCache : BaseCache() {
    private val couponsKey: String = "key_coupon_coupons"

    val count: Int
        get() {
            // Reads the full list from the store on each call.
            return coupons.size
        }

    val coupons: MutableList<KCoupon>
        get() {
            return read(couponsKey, ArrayList<KCoupon>())
        }

    fun setCoupons(coupons: MutableList<KCoupon>): CouponCache {
        write(couponsKey, coupons)
        return this
    }

    fun fetchCoupons(activity: Activity?) {
        activity?.let {
            CardApi.campaign_expired(it, ExpiredRequest(false), object : ResultCallback<CouponsRequest> {
                override fun onResult(result: CouponsRequest) {
                    if (result.success) {
                        setCoupons(result.coupons)
                    }
                }
            })
        }
    }
}
