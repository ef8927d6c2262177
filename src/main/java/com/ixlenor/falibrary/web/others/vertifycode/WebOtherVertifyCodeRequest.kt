package com.ixlenor.falibrary.web.others.vertifycode

import android.content.Context
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

/**
 * Asks the server to e-mail a verify code to this address (the forgotten-password steps).
 */
class WebOtherVertifyCodeRequest(private val emailAddress: String) : RequestBuilder() {

    override fun buildRequestBody(context: Context): String {
        val jsonObject = JsonObject()
        jsonObject.addProperty("emailAddress", emailAddress)
        return buildRequestJson(context, jsonObject)
    }
}
