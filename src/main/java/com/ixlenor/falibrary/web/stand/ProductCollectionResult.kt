/*
 * Parses a product collection response into the page of products and the collection's filter
 * facets. It reads the "products" and "facets" arrays after parseResponse has handled the
 * envelope.
 */
package com.ixlenor.falibrary.web.stand

import android.content.Context
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.entry.product.ProductFacets
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.parser.FacetsParser
import com.ixlenor.falibrary.web.parser.ProductParser
import app.json.getInt

/**
 * 商品系列
 * */
class ProductCollectionResult : BaseResponse<ProductCollectionResult>(){
    override fun self(): ProductCollectionResult = this

    /** 本次返回的商品 */
    private var products:List<Product> = mutableListOf()
    fun getProducts():List<Product> = products

    /** 本系列的可过滤条件 */
    private var facets:List<ProductFacets>?=mutableListOf()
    fun getFacets():List<ProductFacets>?= facets

    /**
     * Works on a new instance, not the receiver. Products are set before facets, so if the facets
     * step throws, the products stay while facets keep their default empty list. On any exception,
     * parseResponse runs again on the same text.
     */
    fun parse(context: Context, totalJson:String) : ProductCollectionResult {

        val comp= ProductCollectionResult()
        try {

            val jObj=comp.parseResponse(context,totalJson)

            comp.products  = ProductParser.READER.parseProducts(jObj.asJsonObject.getAsJsonArray("products"))

            jObj.asJsonObject.getInt("productsCounts")

            comp.facets= FacetsParser.READER.parseFacetsList(jObj.asJsonObject.getAsJsonArray("facets"))
        }catch (e:Exception){
            //解析失败
            comp.parseResponse(context,totalJson)
        }
        return comp
    }
}
