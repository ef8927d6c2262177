/*
 * Builds a location list query from a country code, a numeric type and an optional state id,
 * returning the text that the inherited buildRequestJson makes from the Gson object.
 */
package com.ixlenor.falibrary.web.parse.request

import android.content.Context
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

class StateListRequest(private val countryCode: String, private val type: Int, private val stateId: String?): RequestBuilder() {

    fun send(context: Context) : String {
        val jsonObject = JsonObject()
        jsonObject.addProperty("countryCode", countryCode)
        jsonObject.addProperty("type", type)
        // stateId is only sent when one is given
        if(stateId != null && stateId!!.isNotEmpty()) {
            jsonObject.addProperty("stateId", stateId)
        }
        return buildRequestJson(context, jsonObject);
    }

}
