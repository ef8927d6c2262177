/*
 * Builds two request bodies for one order: one that sets its status and one that carries only the
 * order id. The setters chain by returning this. setOrderAndStatus must run before
 * buildUpdateStatusRequest, because reading the lateinit orderStatus before it is set throws
 * UninitializedPropertyAccessException.
 */
package com.ixlenor.falibrary.web.order2

import android.content.Context
import com.ixlenor.falibrary.entry.order.TiyOrderStatus
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

class OrderStatusRequest : RequestBuilder() {

    /**
     * Stays empty until a setter runs, so a build call made first sends an empty orderId.
     */
    private var orderId = ""

    lateinit var orderStatus: TiyOrderStatus

    fun buildUpdateStatusRequest(context: Context): String {
        val requestJson = JsonObject()
        requestJson.addProperty("orderId", orderId)
        requestJson.addProperty("orderStatus", orderStatus.statusCode)
        return buildRequestJson(context, requestJson)
    }

    fun buildOrderIdRequest(context: Context): String {
        val requestJson = JsonObject()
        requestJson.addProperty("orderId", orderId)
        return buildRequestJson(context, requestJson)
    }

    fun setOrderAndStatus(orderId: String, orderStatus: TiyOrderStatus): OrderStatusRequest {
        this.orderId = orderId
        this.orderStatus = orderStatus
        return this
    }

    fun setOrderId(orderId: String): OrderStatusRequest {
        this.orderId = orderId
        return this
    }
}
