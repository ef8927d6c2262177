/*
 * Wraps a single card id in a JSON object and passes it to buildRequestJson, which returns the
 * request string.
 */
package com.ixlenor.falibrary.web.bankcard

import android.content.Context
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

class CardIdRequest(private val cardId : String) : RequestBuilder(){
    fun execute(context: Context): String {
        val jsonObject = JsonObject()
        jsonObject.addProperty("cardId",cardId)
        return buildRequestJson(context,jsonObject)

    }
}
