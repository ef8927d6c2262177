/*
 * Builds a paged chat list request. send puts the start offset and page length into a JSON body
 * and passes it to buildRequestJson.
 */
package com.ixlenor.falibrary.web.chat2

import android.content.Context
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

/**
 * 聊天列表数据请求
 */
class ChatPageRequest(private val start:Int, private val length:Int) : RequestBuilder(){

    fun send(ctx: Context): String {
        val body = JsonObject()
        body.addProperty("start", start)
        body.addProperty("length", length)
        return buildRequestJson(ctx, body)
    }
}
