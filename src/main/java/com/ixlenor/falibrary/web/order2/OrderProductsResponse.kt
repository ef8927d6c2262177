/*
 * Parses order replies into a fresh OrderProductsResponse. Each parse method first lets the
 * inherited parseBaseInfo handle the shared part of the reply, then copies selected fields from
 * the resulting JSON object. The full parse fills the product list through ProductParser.READER,
 * along with the order id, the error code and the PayPal address flag; the other two parse methods
 * fill only the error code. The object a parse method is called on is left unchanged, so callers
 * must use the returned object.
 */
package com.ixlenor.falibrary.web.order2

import android.content.Context
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.parser.ProductParser

class OrderProductsResponse : BaseResponse<OrderProductsResponse>() {

    var products: List<Product>? = null
        private set

    var orderId: String? = null
        private set

    val errorCode: Int
        get() = errorCode2

    private var errorCode2 = 0
    var enablePaypalAddress = false
        private set

    override fun newInstance(): OrderProductsResponse {
        return this
    }

    fun parseProductsResponse(context: Context, totalJson: String): OrderProductsResponse {

        val response = OrderProductsResponse()
        val data = response.parseBaseInfo(context, totalJson)
        val totalObj = data.asJsonObject

        val productsArray = totalObj.getAsJsonArray("products")
        val reader = ProductParser.READER
        response.products = reader.parseProducts(productsArray)

        response.orderId = app.json.getString(totalObj, "orderId")

        response.errorCode2 = app.json.getInt(totalObj, "errorCode")

        // Only the integer 1 turns the flag on; 0 or any other value leaves it false.
        response.enablePaypalAddress = app.json.getInt(totalObj, "enablePaypalAddress") == 1

        return response
    }

    fun parseErrorCodeOnly(context: Context, totalJson: String): OrderProductsResponse {

        val response = OrderProductsResponse()
        val data = response.parseBaseInfo(context, totalJson)
        val totalObj = data.asJsonObject

        response.errorCode2 = app.json.getInt(totalObj, "errorCode")

        return response
    }

    /**
     * Takes the same steps as parseErrorCodeOnly and gives the same result.
     */
    fun parseErrorCodeResult(context: Context, totalJson: String): OrderProductsResponse {

        val response = OrderProductsResponse()
        val data = response.parseBaseInfo(context, totalJson)
        val totalObj = data.asJsonObject

        response.errorCode2 = app.json.getInt(totalObj, "errorCode")

        return response
    }

}
