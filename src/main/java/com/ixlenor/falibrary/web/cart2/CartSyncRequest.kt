/*
 * Builds a cart sync request. Each cart item is cut down to its id and color quantity, and that
 * list goes into a JSON body with the product id. buildRequestJson then produces the final string.
 */
package com.ixlenor.falibrary.web.cart2

import android.content.Context
import com.ixlenor.falibrary.entry.cart.KCartItem
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

/**
 * 购物车条目(id和颜色数量)的请求数据
 */
class CartSyncRequest(
    private val cartItems: List<KCartItem>,
    private val productId: String
) : RequestBuilder(){

    /**
     * Each item becomes a map holding only cartItemId and colorQty, so no other KCartItem field
     * reaches the request. An empty list gives an empty cartItems array.
     */
    private fun buildCartItemParams(): List<Map<String, Any?>> {
        val items = ArrayList<Map<String, Any?>>()
        for (cartItem in cartItems) {
            val item = HashMap<String, Any?>()
            item["cartItemId"] = cartItem.cartItemId
            item["colorQty"] = cartItem.colorQty
            items.add(item)
        }
        return items
    }

    fun send(ctx: Context): String {
        val body = JsonObject()
        body.add("cartItems", gson.toJsonTree(buildCartItemParams()))
        body.addProperty("productId", productId)
        return buildRequestJson(ctx, body)
    }
}
