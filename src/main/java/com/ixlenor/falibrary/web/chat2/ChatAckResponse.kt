/*
 * Wraps an acknowledgement reply. parse only runs the base envelope parsing and returns this
 * instance without keeping any extra data, and newInstance returns the same object.
 */
package com.ixlenor.falibrary.web.chat2

import android.content.Context
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.google.gson.JsonElement

class ChatAckResponse : BaseResponse<ChatAckResponse>(){

    override fun newInstance(): ChatAckResponse {
        return self()
    }

    override fun self(): ChatAckResponse {
        return this
    }

    fun parse(ctx: Context, totalJson: String): ChatAckResponse {
        val dataObj: JsonElement = parseBaseInfo(ctx, totalJson)
        dataObj.asJsonObject
        return this
    }
}
