/*
 * Sends one Boolean flag under the key isExpired, building the body as a Gson object and returning
 * the string that the inherited buildRequestJson makes from it.
 */
package com.ixlenor.falibrary.web.parse.request

import android.content.Context
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

class ExpiredRequest(private var expired: Boolean): RequestBuilder() {

    fun send(context: Context) : String {
        val jsonObject = JsonObject()
        jsonObject.addProperty("isExpired", expired)
        return buildRequestJson(context, jsonObject);
    }

}
