/*
 * Wraps a single code string in a Gson object under the key code and returns the text that the
 * inherited buildRequestJson makes from it with the given context.
 */
package com.ixlenor.falibrary.web.parse.request

import android.content.Context
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

class CodeRequest(private var code: String): RequestBuilder() {

    fun send(context: Context) : String {
        val jsonObject = JsonObject()
        jsonObject.addProperty("code", code)
        return buildRequestJson(context, jsonObject);
    }

}
