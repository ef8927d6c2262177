/*
 * Builds request bodies for the order list and order detail calls. The setters store paging or the
 * order id and return this for chaining. Each build method wraps only its own fields into a JSON
 * object and passes it to buildRequestJson.
 */
package com.ixlenor.falibrary.web.order3

import android.content.Context
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

/**
 * 订单列表
 */
class OrderQuery : RequestBuilder() {
    private var startIndex : Int = 0
    //每次请求条数
    private var maxNumber : Int = 0

    private var orderId = ""

    fun buildListRequest(context : Context) : String{
        val contentObj = JsonObject()
        // For example, setPaging(20, 10) yields {"startIndex":20,"maxNumber":10}; without
        // setPaging both values are 0.
        contentObj.addProperty("startIndex", startIndex)
        contentObj.addProperty("maxNumber", maxNumber)
        return buildRequestJson(context, contentObj)
    }

    /**
     * 订单详情请求
     */
    fun buildDetailRequest(context: Context) : String{
        val contentObj = JsonObject()
        contentObj.addProperty("orderId", orderId)
        return buildRequestJson(context, contentObj)
    }


    fun setPaging(startIndex : Int, maxNumber : Int) : OrderQuery{
        this.startIndex = startIndex
        this.maxNumber = maxNumber
        return this
    }

    fun setOrderId(orderId: String) : OrderQuery{
        this.orderId =orderId
        return this
    }
}
