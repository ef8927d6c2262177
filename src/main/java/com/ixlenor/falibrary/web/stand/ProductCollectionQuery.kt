/*
 * Builds the request body for one product collection page. It holds the collection id, optional
 * paging, the sort value and the filters, then hands them to buildRequestJson.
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
 * 获取商品系列的请求构建
 * */
class ProductCollectionQuery(
        private val pagination: PageParams?,
        private val collectionId: String?,
        private val queryCondition: ProductSort,
        private val filters:List<ProductFacets>  ):RequestBuilder() {

    override fun buildRequest(context: Context): String {

        val data= JsonObject()

        data.addProperty("productCollectionId", collectionId)
        // With no pagination, the startIndex and maxNumber keys are left out rather than sent
        // empty.
        pagination?.let {
            data.addProperty("startIndex", it.offset)
            data.addProperty("maxNumber", it.pageSize)
        }
        data.addProperty("queryCondition", queryCondition.getTypeValue())
        // filters are sent as Gson JSON text inside a string value.
        data.addProperty("filters", Gson().toJson(filters))

        return buildRequestJson(context,data)
    }
}
