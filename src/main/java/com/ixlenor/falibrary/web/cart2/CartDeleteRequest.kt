/*
 * Builds the request body for removing cart products. send puts the product list and the
 * delete-all flag into a JSON object and passes it to buildRequestJson.
 */
package com.ixlenor.falibrary.web.cart2

import android.content.Context
import com.ixlenor.falibrary.entry.cart.KCartProduct
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

/**
 * 删除购物车中一系列商品的请求数据
 */
class CartDeleteRequest(private val cartProducts:List<KCartProduct>?, private val deleteAll:Boolean) : RequestBuilder(){

    fun send(ctx: Context): String {
        val body = JsonObject()
        // When cartProducts is null, Gson's toJsonTree gives JsonNull, so cartItems is sent as a
        // null element rather than an empty array.
        body.add("cartItems", gson.toJsonTree(cartProducts))
        body.addProperty("isDeleteAll", deleteAll)
        return buildRequestJson(ctx, body)
    }
}
