/*
 * Builds a send-message request from a chat type, its content and an optional source. send
 * serializes these into a body for buildRequestJson.
 */
package com.ixlenor.falibrary.web.chat2

import android.content.Context
import com.ixlenor.falibrary.entry.chat.ChatItem
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

/**
 * 发送聊天数据数据请求
 */
class ChatSendRequest(private val type: ChatItem.ChatType, private val content:String, private val source:String?)
    : RequestBuilder(){

    fun send(ctx: Context): String {
        val body = JsonObject()
        // The type is sent as its numeric code, not as the enum name.
        body.addProperty("type", type.code)
        body.addProperty("content", content)
        // Gson's addProperty stores a null source as JSON null.
        body.addProperty("source", source)
        return buildRequestJson(ctx, body)
    }
}
