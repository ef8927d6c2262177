/*
 * Parses a shipment tracking response. The companion create builds a fresh ShipTracking, unwraps
 * the envelope with parseResponse and passes the content object to parseTracking. parseTracking
 * fills an OrderShipTracking with the tracking URL, the show type and a list of timestamped
 * tracking entries.
 */
package com.ixlenor.falibrary.web.order3

import android.content.Context
import com.ixlenor.falibrary.entry.order.OrderShipTracking
import com.ixlenor.falibrary.utils.JsonUtils
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.google.gson.JsonObject

/**
 * @description 物流追踪解析
 */
class ShipTracking : BaseResponse<ShipTracking>() {

    lateinit var shipTracking : OrderShipTracking

    companion object factory {
        fun create(context: Context, totalJson : String) : ShipTracking{
            val response = ShipTracking()
            val base = response.parseResponse(context, totalJson)
            response.parseTracking(base.asJsonObject)
            return response
        }
    }

    /**
     * 解析物流信息
     */
    private fun parseTracking(contentJson : JsonObject){
        val trankingInfos = mutableListOf<OrderShipTracking.TrakingInfo>()
        // An empty content object leaves the lateinit shipTracking unassigned, so reading it after
        // create then throws.
        if (!JsonUtils.isEmpty(contentJson)){
            shipTracking = OrderShipTracking()
            shipTracking.setShippingUrl(getString(contentJson, "shippingUrl"))
            shipTracking.setShowType(OrderShipTracking.OrderShippingShowType.convertToType(getInt(contentJson, "showType")))
            val trankingArray = contentJson.getAsJsonArray("trackingInfos")
            // The list is attached only when trackingInfos has entries; otherwise setTrakingInfos
            // is never called for this object.
            if(JsonUtils.isNotEmpty(trankingArray)){
                for(trankingElement in trankingArray){
                    val trankingJson = trankingElement.asJsonObject
                    // TrakingInfo is created through the shipTracking instance, so it is an inner
                    // class bound to that object.
                    val tranking = shipTracking.TrakingInfo()
                    tranking.setTrackingTimeStamp(getString(trankingJson, "acceptTime"))
                    tranking.setTrackingDesc(getString(trankingJson, "acceptInfo"))
                    trankingInfos.add(tranking)
                }
                shipTracking.setTrakingInfos(trankingInfos)
            }

        }
    }

    override fun self(): ShipTracking {
        return this
    }
}
