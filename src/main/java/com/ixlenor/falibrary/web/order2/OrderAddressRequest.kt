/*
 * Builds the request body that pairs an order with an address: both ids go into a JSON object,
 * which the inherited buildRequestJson turns into the final string.
 */
package com.ixlenor.falibrary.web.order2

import android.content.Context
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

class OrderAddressRequest(private val orderId: String, private val addressId: String) : RequestBuilder() {

    fun buildAddressRequest(context: Context): String {
        val requestJson = JsonObject()
        requestJson.addProperty("orderId", orderId)
        requestJson.addProperty("addressId", addressId)
        return buildRequestJson(context, requestJson)
    }
}
