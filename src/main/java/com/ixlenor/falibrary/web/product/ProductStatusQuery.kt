/*
 * Builds the product status request from a product id and a flag that asks for all statuses.
 */
package com.ixlenor.falibrary.web.product

import android.content.Context
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

/**
 * 查询商品状态的请求构建
 * */
class ProductStatusQuery ( productId:String?,
                           queryAllStatus: Boolean?) : RequestBuilder() {
    private var productId:String = productId?:""
    /**
     * Null or false becomes 0 and true becomes 1. A null productId above is sent as an empty
     * string.
     */
    private var queryAllStatus:Int = if(null == queryAllStatus||!queryAllStatus) 0 else 1

    override fun buildRequest(context: Context): String {
        val data= JsonObject()
        data.addProperty("productId",productId)
        data.addProperty("isQueryAllStatus",queryAllStatus)
        return buildRequestJson(context,data)
    }

}
