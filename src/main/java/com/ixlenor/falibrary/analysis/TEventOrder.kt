/*
 * Lists order-detail, shipping and refund analytics events; each constant logs its code as the
 * Firebase event name through TrackableEvent.EventHelper.
 */
package com.ixlenor.falibrary.analysis

import android.content.Context
import com.ixlenor.falibrary.analysis.TrackableEvent.EventHelper

enum class TEventOrder(var code: String) : TrackableEvent {
    detail_close_shipping("us_order_detail_close_shipping"),/*物流页*/
    detail_query_shipping("us_order_detail_query_shipping"),
    detail_write_review("us_order_detail_write_review"),
    skip_to_order_detail("us_order_skip_to_order_detail"),
    skip_to_product_detail("us_order_skip_to_product_detail"),
    detail_refund("us_order_detail_refund"),
    skip_to_product_list("us_order_skip_to_product_list"),
    detail_summary("us_order_detail_summary"),/*退货订单*/
    /**
     * The entry name reads bug, but the code sent is us_order_detail_buy_again.
     */
    detail_bug_again("us_order_detail_buy_again"),//order details buy again
    detail_cancel_order("us_order_detail_cancel_order"),//order details cancel order
    detail_delete_order("us_order_detail_delete_order"),//order details delete order
    detail_request_refund("us_order_detail_request_refund"),//order details requestRefund
    detail_show_refund("us_order_detail_show_refund"),/*查看退货*/
    detail_pay("us_order_detail_pay"),/*详情页付款*/

    refund_add_product("us_order_refund_add_product"),
    refund_add_attach("us_order_refund_add_attach"),
    refund_send("us_order_refund_send");

    /**
     * Keys added to one constant persist across its commits; pass a fresh map to params() to start
     * from an empty set.
     */
    override var params: HashMap<String, String> = hashMapOf()
    override fun addParam(key: String, value: String?): TrackableEvent =
        EventHelper.putParam(this, key, value)

    override fun codeForCommit(): String = code

    /**
     * Overwrites any caller-set userId with the current user's id, or with an empty string when no
     * user info is available.
     */
    override fun commit(context: Context?) {
        EventHelper.commitEvent(this, context)
    }

    fun params(params: HashMap<String, String>): TrackableEvent =
        EventHelper.replaceParams(this, params)
}
