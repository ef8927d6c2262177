/*
 * Builds the product-list request body. Category, level, sort value, search text and filters go
 * into one JsonObject, which buildRequestJson turns into the final request string.
 */
package com.ixlenor.falibrary.web.product

import android.content.Context
import com.ixlenor.falibrary.entry.base.PageParams
import com.ixlenor.falibrary.entry.product.ProductFacets
import com.ixlenor.falibrary.entry.product.ProductSort
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * 获取商品列表 的数据
 * */
class ProductListQuery(

        private val pagination: PageParams? = null,
        private val categoryId :String="",
        private val classifyLevel:Int = 1,
        private val queryInput:String?="",
        private val queryCondition: ProductSort,
        private val filters:List<ProductFacets>,
        private val returnFacets :Boolean = false) : RequestBuilder() {



    override fun buildRequest(context: Context): String {
        val data = JsonObject()

        data.addProperty("categoryId", categoryId)
        data.addProperty("classifyLevel", classifyLevel)
        data.addProperty("queryCondition", queryCondition.getTypeValue())
        data.addProperty("queryInput",queryInput)
        // addProperty stores the Gson output as a string, so filters travel as JSON text inside a
        // string value rather than as a nested array.
        data.addProperty("filters",Gson().toJson(filters))
        // Without pagination, startIndex, maxNumber and returnFacets are all left out.
        // returnFacets is sent as 1 or 0 only when a page is given.
        pagination?.let {
            data.addProperty("startIndex", it.offset)
            data.addProperty("maxNumber", it.pageSize)
            data.addProperty("returnFacets",if(returnFacets) 1 else 0)
        }
        return buildRequestJson(context,data)
    }


}
