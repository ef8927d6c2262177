package com.ixlenor.falibrary.web.order.pay

import android.content.Context
import app.json.getInt
import com.ixlenor.falibrary.web.callback.BaseResponse

/**
 * Reply of place-order step 2 (statusCode: 100 ok, 101 time out, 102 shipping cost changed,
 * 103 no address, 104 see errorMessage) and step 3 (payStatus: 100 paid, 101 time out).
 */
class PlaceOrderResponse : BaseResponse<PlaceOrderResponse>() {

    var statusCode = 0
        private set

    var payStatus = 0
        private set

    fun parseShippingResult(context: Context, totalJson: String): PlaceOrderResponse {
        statusCode = parseBaseInfo(context, totalJson).asJsonObject.getInt("statusCode")
        return this
    }

    fun parsePayResult(context: Context, totalJson: String): PlaceOrderResponse {
        payStatus = parseBaseInfo(context, totalJson).asJsonObject.getInt("payStatus")
        return this
    }
}
