/*
 * Parses a reply listing shipping options. The static parse runs the inherited parseResponse,
 * takes the shippingInfos element and feeds it to parseShippingInfos. That function fills the
 * shippingInfosV38 field with one entry per array item through EntryParser.parseShippingInfo. On
 * any exception parseResponse runs again on the same text.
 */
package com.ixlenor.falibrary.web.parse.request

import android.content.Context
import com.ixlenor.falibrary.entry.others.TiyShippingInfoV38
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.parse.EntryParser
import com.google.gson.JsonElement

class ShippingInfosRequest: BaseResponse<ShippingInfosRequest>() {

    companion object factory {

        fun parse(context: Context, totalJson: String) : ShippingInfosRequest {
            val bean = ShippingInfosRequest()
            try {
                val element = bean.parseResponse(context, totalJson)
                // get returns null when the key is absent, which the non-null parameter of
                // parseShippingInfos rejects, so that case also ends in the catch block.
                val shippingInfosElement = element.asJsonObject.get("shippingInfos")
                bean.parseShippingInfos(shippingInfosElement)
            }catch (e: Exception) {
                e.toString()
                bean.parseResponse(context, totalJson)
            }
            return bean
        }
    }

    /**
     * Assigned at the start of parseShippingInfos, so it holds an empty list after a JSON null and
     * stays uninitialized only when parse fails before that call.
     */
    lateinit var shippingInfosV38: MutableList<TiyShippingInfoV38>

    override fun newInstance(): ShippingInfosRequest {
        return self()
    }

    override fun self() : ShippingInfosRequest {
        return this
    }

    /**
     * Fills the field and returns the same list object, so the returned value and shippingInfosV38
     * share one list.
     */
    fun parseShippingInfos(array: JsonElement): List<TiyShippingInfoV38> {
        shippingInfosV38 = java.util.ArrayList()
        if(array.isJsonNull) return shippingInfosV38
        val jsonArray = array.asJsonArray
        if(array.isJsonArray) {
            jsonArray.forEach {
                shippingInfosV38.add(EntryParser.parseShippingInfo(it.asJsonObject))
            }
        }
        return shippingInfosV38
    }
}
