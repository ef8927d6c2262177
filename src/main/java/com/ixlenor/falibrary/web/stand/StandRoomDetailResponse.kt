/*
 * Parses the details of one stand room. parseResponse reads the envelope, StandParser builds the
 * room from the "standRoom" object, and FacetsParser reads "facets" when that key is present.
 */
package com.ixlenor.falibrary.web.stand

import android.content.Context
import com.ixlenor.falibrary.entry.product.ProductFacets
import com.ixlenor.falibrary.entry.stand.KStandRoom
import com.ixlenor.falibrary.entry.stand.StandParser
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.parser.FacetsParser

/**
 * 展厅详情的响应
 * */
class StandRoomDetailResponse : BaseResponse<StandRoomDetailResponse>() {
    override fun self(): StandRoomDetailResponse = this

    /** 指定的展厅*/
    var standRoom: KStandRoom?=null
        private set

    /**  商品搜索的过滤条件 */
    private var facets: List<ProductFacets> = mutableListOf()

    /**
     * Returns a new instance, not the receiver. Unlike the product results there is no catch here,
     * so a missing or non-object "standRoom" lets the exception reach the caller.
     */
    fun parse(context: Context, totalJson:String) : StandRoomDetailResponse {
        val comp= StandRoomDetailResponse()
        val jObj= comp.parseResponse(context, totalJson)

        val obj=jObj.asJsonObject.get("standRoom")
        comp.standRoom= StandParser.parseRoom(obj.asJsonObject )

        if(jObj.asJsonObject.has("facets")){
            val faceObj= jObj.asJsonObject.get("facets")
            comp.facets = FacetsParser.READER.parseFacetsList(faceObj.asJsonArray)
        }
        return comp
    }
}
