/*
 * Reads the user's total unread chat count. parse runs the base envelope parsing and, when it
 * reports success, copies unreadTotal from the data object.
 */
package com.ixlenor.falibrary.web.chat2

import android.content.Context
import com.ixlenor.falibrary.web.callback.BaseResponse
import app.json.getInt
import com.google.gson.JsonElement

/**
 * 用户聊天未读总数
 */
class ChatUnreadResponse : BaseResponse<ChatUnreadResponse>(){
    /**
     * Stays 0 after a failed reply, so 0 can mean either no unread messages or no data.
     */
    var unreadTotal = 0
        private set

    override fun newInstance(): ChatUnreadResponse {
        return self()
    }

    override fun self(): ChatUnreadResponse {
        return this
    }

    fun parse(ctx: Context, totalJson: String): ChatUnreadResponse {
        val dataObj: JsonElement = parseBaseInfo(ctx, totalJson)
        val jobj = dataObj.asJsonObject
        if (success) {
            unreadTotal = jobj.getInt("unreadTotal")
        }
        return this
    }
}
