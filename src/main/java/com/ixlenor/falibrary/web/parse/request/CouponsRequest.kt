/*
 * Parses a reply listing coupons: the static parse runs the inherited parseResponse on the raw
 * text, then hands the coupons array to CouponParser and stores the result. If any step throws,
 * parseResponse runs a second time on the same text and coupons stays unset.
 */
package com.ixlenor.falibrary.web.parse.request

import android.content.Context
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.coupon.CouponParser

class CouponsRequest: BaseResponse<CouponsRequest>() {

    companion object factory {

        fun parse(context: Context, totalJson: String) : CouponsRequest {
            val bean = CouponsRequest()
            try {
                val element = bean.parseResponse(context, totalJson)
                // If coupons is present but not an array, getAsJsonArray throws ClassCastException
                // and control moves to the catch block.
                val couponsElement = element.asJsonObject.getAsJsonArray("coupons")
                bean.coupons = CouponParser.parseCoupons(couponsElement)
            }catch (e: Exception) {
                bean.parseResponse(context, totalJson)
            }
            return bean
        }
    }

    /**
     * Set only when parse succeeds; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var coupons: MutableList<KCoupon>

    override fun newInstance(): CouponsRequest {
        return self()
    }

    override fun self() : CouponsRequest {
        return this
    }
}
