/*
 * Builds a request body holding only an order id, which the inherited buildRequestJson wraps into
 * the final string.
 */
package com.ixlenor.falibrary.web.order2

import android.content.Context
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

class OrderIdRequest(private val orderId: String) : RequestBuilder() {

    fun buildOrderRequest(context: Context): String {
        val requestJson = JsonObject()
        requestJson.addProperty("orderId", orderId)
        return buildRequestJson(context, requestJson)
    }
}
