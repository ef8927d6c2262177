/*
 * Parses the user info reply. create lets the base class read the envelope, then reads the "user"
 * object into a UserInfo and the optional "coupon" object into a CouponResponse. Unlike the bank
 * card responses, create has no try block, so a data section that is not a JSON object makes it
 * throw to the caller. userInfo always exists and keeps its defaults when "user" is absent, while
 * couponResponse stays null unless a coupon object is present.
 */
package com.ixlenor.falibrary.web.user

import android.content.Context
import app.json.getInt
import app.json.getString
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.falibrary.entry.user.UserVip
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.coupon.CouponParser
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class UserInfoResponse : BaseResponse<UserInfoResponse>(){

    private val userInfo = UserInfo()
    private var couponResponse : CouponResponse? = null

    fun getCouponResponse(): CouponResponse? {
        return couponResponse
    }

    fun getUserInfo(): UserInfo {
        return userInfo
    }



    companion object factory {
        fun create(context: Context, totalJson: String): UserInfoResponse {
            val response = UserInfoResponse()

            val jsonResult= response.parseBaseInfo(context,totalJson)

            val dataA =jsonResult.asJsonObject

            // getAsJsonObject returns null when "user" is missing, and parseUserInfo accepts null
            // and does nothing.
            response.parseUserInfo(dataA.getAsJsonObject("user"))

            response.parseCouponResponse(dataA.get("coupon"))

            return response
        }
    }

    override fun newInstance(): UserInfoResponse {
        return this
    }


    /**
     * Sets couponResponse only when the element is a JSON object, and each missing key keeps its
     * default, so {"success":0,"errorMsg":"x"} gives CouponResponse(false, "x", KCoupon()). Only
     * an integer success of 1 counts as success, and any other number gives false.
     */
    private fun parseCouponResponse(couponObject: JsonElement?){
        couponObject?.let {
            if ( it.isJsonObject){
                val couponResponseObject = it as JsonObject
                var isSuccess = false
                var errorMsg = ""
                var kCoupon = KCoupon()

                if (couponResponseObject.has("success")){
                    isSuccess  = couponResponseObject.getInt("success") == 1
                }

                if (couponResponseObject.has("errorMsg")){
                    errorMsg  = couponResponseObject.getString("errorMsg")
                }

                if (couponResponseObject.has("coupon")){
                    kCoupon  = CouponParser.parseCoupon(couponResponseObject.getAsJsonObject("coupon"))
                }

                couponResponse = CouponResponse(isSuccess,errorMsg,kCoupon)
            }
        }
    }

    /**
     * Copies the fields one by one from the user object. Login type and gender arrive as integers
     * and are mapped through their enums' lookup functions.
     */
    private fun parseUserInfo(userObject: JsonObject?){
        userObject?.let {

            userInfo.ageRange = getString(it, "ageRange")

            userInfo.userToken = getString(it, "userToken")

            userInfo.userId = getString(it, "useId")

            userInfo.userHeadImg = getString(it, "userHeadImg")

            userInfo.userFirstName = getString(it, "userFirstName")

            userInfo.userLastName = getString(it, "userLastName")

            userInfo.userOpenId = getString(it, "userOpenid")

            userInfo.userLoginType = UserInfo.UserLoginMethod.fromTypeValue(getInt(it, "userLoginType"))

            userInfo.userEmailAddress = getString(it, "emailAddress")

            userInfo.contactEmail = getString(it, "contactEmail")

            userInfo.country = getString(it, "country")

            userInfo.userGender = UserInfo.UserSex.fromCode(getInt(it, "gender"))

            userInfo.passWord = getString(it, "userPassword")

            userInfo.hasOrder = getInt(it, "hasOrder")

            userInfo.userState = getInt(it, "userState")

            userInfo.countryCode = getString(it, "countryCode")

            userInfo.refusedReason = getString(it, "refusedReason")

            // The vip object is parsed only when that key is present; otherwise userVIP keeps its
            // earlier value.
            it.getAsJsonObject("vip")?.let { vipObject -> userInfo.userVIP = parseVip(vipObject) }
        }
    }

   private fun parseVip(vipObject: JsonObject): UserVip {
        val vip = UserVip()
        if (!vipObject.isJsonNull){
            vip.setStatus(getInt(vipObject, "level"))
            vip.setVipName(getString(vipObject, "vipName"))
            vip.setVipDuration(getInt(vipObject, "vipType"))
            vip.setVipDiscount(getDouble(vipObject, "yearTotal"))
            vip.setVipPrice(getDouble(vipObject, "yearRebate"))
        }
        return vip
    }

    /**
     * Holds the result for the coupon attached to a user info reply; coupon is a blank KCoupon
     * when the reply carried none.
     */
    data class CouponResponse(var isSuccess : Boolean,var errorMsg : String,var coupon : KCoupon)

}
