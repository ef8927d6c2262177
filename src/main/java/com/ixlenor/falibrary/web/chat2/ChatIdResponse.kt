/*
 * Reads a chat id from a reply. parse runs the base envelope parsing, then copies the id field
 * into chatId, but only when the base class reports success.
 */
package com.ixlenor.falibrary.web.chat2

import android.content.Context
import com.ixlenor.falibrary.web.callback.BaseResponse
import app.json.getString
import com.google.gson.JsonElement

/**
 * 用户聊天id
 */
class ChatIdResponse : BaseResponse<ChatIdResponse>(){
    /**
     * Stays an empty string when the reply is not a success.
     */
    var chatId = ""
        private set

    override fun newInstance(): ChatIdResponse {
        return self()
    }

    override fun self(): ChatIdResponse {
        return this
    }

    fun parse(ctx: Context, totalJson: String): ChatIdResponse {
        val dataObj: JsonElement = parseBaseInfo(ctx, totalJson)
        val jobj = dataObj.asJsonObject
        if (success) {
            chatId = jobj.getString("id")
        }
        return this
    }
}
