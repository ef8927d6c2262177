/*
 * Builds the stand room request body from the room id, paging, sort value and filters, and passes
 * it to buildRequestJson.
 */
package com.ixlenor.falibrary.web.stand

import android.content.Context
import com.ixlenor.falibrary.entry.base.PageParams
import com.ixlenor.falibrary.entry.product.ProductFacets
import com.ixlenor.falibrary.entry.product.ProductSort
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * 请求展厅的请求构建
 */
class StandRoomQuery(private val pagination: PageParams?,
            private val standRoomId: String?,
            private val queryCondition:ProductSort,
            private val filters:List<ProductFacets> ) :RequestBuilder() {


    override fun buildRequest(context: Context): String {
        val data= JsonObject()

        data.addProperty("standRoomId", standRoomId)
        // Unlike the collection query, these keys are always written. With no pagination, Gson's
        // addProperty stores them as JSON null.
        data.addProperty("startIndex", pagination?.offset)
        data.addProperty("maxNumber", pagination?.pageSize)
        data.addProperty("queryCondition", queryCondition.getTypeValue())
        // filters go as Gson JSON text inside a string value.
        data.addProperty("filters", Gson().toJson(filters))

        return buildRequestJson(context,data)
    }
}
