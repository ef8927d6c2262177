/*
 * Parses a refund service reply. The inherited parseBaseInfo handles the shared part, then the
 * refundService member is copied field by field into a new TiyRefundService, and its items are
 * passed to OrderJsonParser.parseRefundProducts. A JSON null for the member leaves refundService
 * null on the returned response.
 */
package com.ixlenor.falibrary.web.order2

import android.content.Context
import com.ixlenor.falibrary.entry.order.TiyRefundService
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.order.OrderJsonParser
import com.google.gson.JsonElement

class RefundServiceResponse : BaseResponse<RefundServiceResponse>() {

    var refundService: TiyRefundService? = null
        private set

    override fun newInstance(): RefundServiceResponse {
        return this
    }

    fun parseRefundService(context: Context, totalJson: String): RefundServiceResponse {
        val response = RefundServiceResponse()
        val data = response.parseBaseInfo(context, totalJson)
        val totalObj = data.asJsonObject

        // The key must be present: an explicit JSON null is handled below, but for a missing key
        // Gson returns null, which the non-null parameter rejects with an exception.
        val refundElement = totalObj.get("refundService")

        val refundService = parseRefundService(context, refundElement)

        response.refundService = refundService

        return response
    }

    /**
     * Returns null only for a JSON null element; any other element is read as an object, field by
     * field.
     */
    fun parseRefundService(context: Context, jsonElement: JsonElement): TiyRefundService? {
        if (jsonElement.isJsonNull) {
            return null
        }

        val json = jsonElement.asJsonObject

        val refundService = TiyRefundService()

        refundService.id = app.json.getString(json, "id")
        refundService.orderId = app.json.getString(json, "orderId")
        refundService.packageId = app.json.getString(json, "packageId")
        // receiveStatus arrives as an int and is mapped to the enum by
        // TiyRefundService.Status.fromCode.
        refundService.receiveStatus = TiyRefundService.Status.fromCode(app.json.getInt(json, "receiveStatus"))
        refundService.createTimeStamp = app.json.getLong(json, "createTimeStamp")
        refundService.responseTimeStamp = app.json.getLong(json, "responseTimeStamp")
        refundService.responseMsg = app.json.getString(json, "responseMsg")
        refundService.refundItems = OrderJsonParser.parseRefundProducts(context, json.get("refundItems"))

        return refundService
    }


}
