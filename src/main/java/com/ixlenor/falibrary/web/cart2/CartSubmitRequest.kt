/*
 * Builds a cart submit request from a list of cart items and a product id. withParams must run
 * before send, which serializes both into a body for buildRequestJson.
 */
package com.ixlenor.falibrary.web.cart2

import android.content.Context
import com.ixlenor.falibrary.entry.cart.KCartItem
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

/**
 * 购物车条目和商品id的请求数据
 */
class CartSubmitRequest : RequestBuilder() {

    /**
     * Only withParams sets this, so calling send before it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cartItems: List<KCartItem>

    private var productId = ""

    fun withParams(cartItems: List<KCartItem>, productId: String): CartSubmitRequest {
        this.cartItems = cartItems
        this.productId = productId
        return this
    }

    fun send(context: Context): String {
        val body = JsonObject()
        // Gson serializes every KCartItem field it can reach here, whereas the sync request keeps
        // only two fields per item.
        body.add("cartItems", gson.toJsonTree(cartItems))
        body.addProperty("productId", productId)
        return buildRequestJson(context, body)
    }
}
