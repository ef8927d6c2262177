/*
 * Parses a coupon reply: the static parse runs the inherited parseResponse on the raw text, then
 * reads the coupon object from the returned element through CouponParser. If any step throws,
 * parseResponse runs a second time on the same text and the bean comes back without coupon set.
 */
package com.ixlenor.falibrary.web.parse.request

import android.content.Context
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.coupon.CouponParser

class CouponRequest: BaseResponse<CouponRequest>() {

    companion object factory {

        fun parse(context: Context, totalJson: String) : CouponRequest {
            val bean = CouponRequest()
            try {
                val element = bean.parseResponse(context, totalJson)
                val couponElement = element.asJsonObject.getAsJsonObject("coupon")
                bean.coupon = CouponParser.parseCoupon(couponElement)
            }catch (e: Exception) {
                bean.parseResponse(context, totalJson)
            }
            return bean
        }
    }

    /**
     * Set only when parse succeeds; reading it on a bean from the failure path throws
     * UninitializedPropertyAccessException.
     */
    lateinit var coupon: KCoupon

    /**
     * Returns this same object, not a fresh one.
     */
    override fun newInstance(): CouponRequest {
        return self()
    }

    override fun self() : CouponRequest {
        return this
    }
}
