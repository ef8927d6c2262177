/*
 * Builds the shipment tracking request body from the waybill number and carrier id stored by
 * setShipping, which returns this for chaining.
 */
package com.ixlenor.falibrary.web.order3

import android.content.Context
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

/**
 * 物流追踪
 */
class ShippingQuery : RequestBuilder() {

    //运单号
    private var shippingId = ""
    //物流公司
    private var shippingCompanyId = ""

    fun buildTrackingRequest(context: Context) : String{
        val contentJson = JsonObject()
        // Both ids default to empty strings, so a build before setShipping sends two empty values.
        contentJson.addProperty("shippingId", shippingId)
        contentJson.addProperty("shippingCompanyId", shippingCompanyId)
        return buildRequestJson(context, contentJson)
    }

    fun setShipping(shippingId : String, shippingCompanyId : String) : ShippingQuery{
        this.shippingId = shippingId
        this.shippingCompanyId = shippingCompanyId
        return this
    }
}
