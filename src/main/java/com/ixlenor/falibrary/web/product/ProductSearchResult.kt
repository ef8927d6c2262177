/*
 * Parses a product search response into a product list and the facet definitions returned with it.
 * After parseResponse reads the envelope, ProductParser handles the "products" array and
 * FacetsParser handles the "facets" array.
 */
package com.ixlenor.falibrary.web.product

import android.content.Context
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.entry.product.ProductFacets
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.parser.FacetsParser
import com.ixlenor.falibrary.web.parser.ProductParser
import app.json.getInt

class ProductSearchResult:BaseResponse<ProductSearchResult>() {
    override fun self(): ProductSearchResult =this//返回自身

    /** 商品检索的过滤器定义列表 */
    private var facets:List<ProductFacets>?=null
    fun getFacets():List<ProductFacets>?= facets

    /** 检索到的商品列表 */
    private var products:List<Product> = mutableListOf()
    fun getProducts():List<Product> = products

    /**
     * Fills a new instance rather than the receiver, so callers must use the returned object. If a
     * step throws, fields set before it stay set and the rest keep their defaults (empty products,
     * null facets), and parseResponse then runs again on the same text.
     */
    fun parse(context: Context, totalJson:String) : ProductSearchResult {

        val comp= ProductSearchResult()

        try {

            val jObj = comp.parseResponse(context, totalJson)

            jObj.asJsonObject.getInt("total")//总数


            comp.products = ProductParser.READER.parseProducts(jObj.asJsonObject.getAsJsonArray("products"))

            comp.facets = FacetsParser.READER.parseFacetsList(jObj.asJsonObject.getAsJsonArray("facets"))
        }catch (e:Exception){
            //解析失败，算了
            comp.parseResponse(context,totalJson)
        }

        return comp
    }
}
