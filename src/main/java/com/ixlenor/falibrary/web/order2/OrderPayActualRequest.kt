/*
 * Builds a request body with an order id and the amount actually paid; Gson writes the Double as a
 * JSON number before buildRequestJson wraps the body.
 */
package com.ixlenor.falibrary.web.order2

import android.content.Context
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

class OrderPayActualRequest(private val orderId: String, private val orderPayActual: Double) : RequestBuilder() {

    fun buildPayActualRequest(context: Context): String {
        val requestJson = JsonObject()
        requestJson.addProperty("orderId", orderId)
        requestJson.addProperty("orderPayActual", orderPayActual)
        return buildRequestJson(context, requestJson)
    }

}
