/*
 * Turns coupon JSON into KCoupon objects, either one at a time or a whole array at once.
 * parseCoupon copies the id, owner, timestamp, amount, enum and usage fields onto a fresh KCoupon,
 * and the enum fields arrive as integer codes. parseCoupons calls parseCoupon for each array
 * element in order. UserInfoResponse also uses parseCoupon for the coupon nested in a user reply.
 */
package com.ixlenor.falibrary.web.coupon

import app.json.getBoolean
import app.json.getDouble
import app.json.getInt
import app.json.getLong
import app.json.getString
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.web.callback.JsonHelper
import com.google.gson.JsonArray
import com.google.gson.JsonObject

object CouponParser : JsonHelper(){


    fun parseCoupon(userCouponsObject: JsonObject): KCoupon {
        val kCoupon = KCoupon()

        if (!userCouponsObject.isJsonNull){
            kCoupon.id = userCouponsObject.getString("id")
            kCoupon.ownId = userCouponsObject.getString("ownId")
            kCoupon.ownTimeStamp = userCouponsObject.getLong("ownTimeStamp")
            kCoupon.startTimeStamp =  userCouponsObject.getLong("startTimeStamp")
            kCoupon.periodTimeStamp = userCouponsObject.getLong("periodTimeStamp")
            kCoupon.expiredTimeStamp = userCouponsObject.getLong("expiredTimeStamp")
            kCoupon.minAmount = userCouponsObject.getDouble("minAmount")
            kCoupon.amount = userCouponsObject.getDouble("amount")
            // Enum fields arrive as integer codes and are mapped by each enum's fromCode.
            kCoupon.discountType = KCoupon.DiscountType.fromCode(userCouponsObject.getInt("discountType"))
            kCoupon.fitScope = KCoupon.FitScope.fromCode(userCouponsObject.getInt("fitScope"))
            kCoupon.ownType = KCoupon.ActiveType.fromCode(userCouponsObject.getInt("ownType"))
            kCoupon.used = userCouponsObject.getBoolean("isUsed")
            kCoupon.usedOrderId = userCouponsObject.getString("usedOrderId")
            kCoupon.usedTimeStamp = userCouponsObject.getLong("usedTimeStamp")
        }

        return kCoupon
    }

    /**
     * A null or empty array gives an empty list. Each element must be a JSON object, because
     * asJsonObject throws otherwise and that exception reaches the caller.
     */
    fun parseCoupons(jsonArray: JsonArray?):MutableList<KCoupon>{
        val coupons:MutableList<KCoupon> = mutableListOf()
        jsonArray?.let {
            if (!it.isJsonNull && it.size() > 0){
                for (copyJ in it){
                    coupons.add(CouponParser.parseCoupon(copyJ.asJsonObject))
                }
            }
        }
        // Each call creates a new list, so callers can change it without affecting other results.
        return coupons
    }


}
