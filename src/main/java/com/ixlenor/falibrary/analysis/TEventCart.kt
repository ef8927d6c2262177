/*
 * Lists cart and checkout analytics events; the code string, not the entry name, is what reaches
 * Firebase, and params accumulate on the constant until replaced through params().
 */
package com.ixlenor.falibrary.analysis

import android.content.Context
import com.ixlenor.falibrary.analysis.TrackableEvent.EventHelper

enum class TEventCart(var code: String) : TrackableEvent {
    checkout_address_more("us_cart_checkout_address_more"),/*结算页*/
    /**
     * Sends the same code as place_order, so the two entries log one event name.
     */
    checkout_checkout("us_cart_place_order"),
    checkout_step_2("us_cart_checkout_step_2"),
    checkout_step_3("us_cart_checkout_step_3"),/*输入信用卡页*/
    checkout_normal("us_cart_checkout_normal_shipping"),/*标准物流*/
    checkout_urgent("us_cart_checkout_urgent_shipping"),/*加急物流*/

    delete("us_cart_delete"),/*购物车页*/
    edit_product_number("us_cart_edit_product_number"),
    place_order("us_cart_place_order"),
    skip_to_detail("us_cart_skip_to_detail"),
    fee_detail("us_cart_checkout_fee_detail"),/*邮费*/
    checkout_stripe_error("us_cart_checkout_stripe_error"),
    apply_membership("us_cart_apply_membership"),/*用户条款*/
    cart_select_coupon("us_cart_select_coupon"),

    cart_coupon_refresh("us_cart_coupon_refresh"),

    //不使用优惠券
    cart_coupon_dont_use("us_cart_coupon_dont_use"),

    //购物车失效商品
    us_cart_show_error_item("us_cart_show_error_item");

    /**
     * Like code, this is per-constant state; addParam and commit's userId write into it and
     * nothing here clears it.
     */
    override var params: HashMap<String, String> = hashMapOf()
    override fun addParam(key: String, value: String?): TrackableEvent =
        EventHelper.putParam(this, key, value)

    override fun codeForCommit(): String = code

    override fun commit(context: Context?) {
        EventHelper.commitEvent(this, context)
    }

    /**
     * Stores the given map itself as params, so later addParam calls also change the caller's map.
     */
    fun params(params: HashMap<String, String>): TrackableEvent =
        EventHelper.replaceParams(this, params)
}
