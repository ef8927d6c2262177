/*
 * Builds two refund request bodies: one that submits a refund service for an order, nesting the
 * service as a JSON tree, and one that carries only a refund id. The chaining setters fill the
 * lateinit fields that each builder reads. So setOrderAndService must come before
 * buildRefundRequest, and setRefundId before buildRefundIdRequest; otherwise
 * UninitializedPropertyAccessException is thrown.
 */
package com.ixlenor.falibrary.web.order2

import android.content.Context
import com.ixlenor.falibrary.entry.order.TiyRefundService
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

class RefundServiceRequest : RequestBuilder() {

    lateinit var refundId: String
    lateinit var orderId: String
    lateinit var tiyRefundService: TiyRefundService

    fun buildRefundRequest(context: Context): String {
        val requestJson = JsonObject()
        requestJson.addProperty("orderId", orderId)
        // packageId goes out both at the top level and inside the nested refundService map.
        requestJson.addProperty("packageId", tiyRefundService.packageId)

        val refundJson = gson.toJsonTree(refundToMap())
        requestJson.add("refundService", refundJson)

        return this.buildRequestJson(context, requestJson)
    }

    fun buildRefundIdRequest(context: Context): String {
        val requestJson = JsonObject()
        requestJson.addProperty("refundId", refundId)

        return this.buildRequestJson(context, requestJson)
    }

    /**
     * Maps the service's fields for Gson; receiveStatus is sent as its code, not as the enum
     * value.
     */
    fun refundToMap(): Map<String, Any> {
        return HashMap<String, Any>().apply {

            put("orderId", tiyRefundService.orderId)
            put("packageId", tiyRefundService.packageId)
            put("receiveStatus", tiyRefundService.receiveStatus.code)
            put("createTimeStamp", tiyRefundService.createTimeStamp)
            put("responseTimeStamp", tiyRefundService.responseTimeStamp)
            put("responseMsg", tiyRefundService.responseMsg)

            // per-product maps are built here, but the service's own refund items are what gets put below
            val refundItems = ArrayList<HashMap<String, Any>>()
            for (product in tiyRefundService.refundItems) {
                refundItems.add(HashMap<String, Any>().apply {
                    put("productId", product.productId)
                    put("productCode", product.productCode)
                    put("productName", product.productName)
                    put("refundItems", product.refundItems)
                    put("productPrice", product.productPrice)
                    product.productShowImg?.let { put("productShowImg", it) }
                    put("productUnit", product.productUnit)
                })
            }
            put("refundItems", tiyRefundService.refundItems)
        }
    }

    /**
     * This orderId fills the top-level field, while the nested map takes tiyRefundService.orderId,
     * so the two can differ.
     */
    fun setOrderAndService(orderId: String, tiyRefundService: TiyRefundService): RefundServiceRequest {
        this.orderId = orderId
        this.tiyRefundService = tiyRefundService
        return this
    }

    fun setRefundId(refundId: String): RefundServiceRequest {
        this.refundId = refundId
        return this
    }

}
