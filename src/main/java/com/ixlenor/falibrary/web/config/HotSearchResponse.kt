/*
 * Parses the hot search word list from a response into a new HotSearchResponse and leaves the
 * instance parse is called on unchanged.
 */
package com.ixlenor.falibrary.web.config

import android.content.Context
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.google.gson.JsonArray

class HotSearchResponse : BaseResponse<HotSearchResponse>() {

    var hotSearchWords : List<String>? = null

    private fun parseHotWords(context: Context?, arrayJson: JsonArray?) : List<String>{
        val list = mutableListOf<String>()
        list.clear()
        // A missing or empty array returns an empty list rather than null, so hotSearchWords is
        // non-null after parse.
        if (arrayJson != null && arrayJson.size() > 0){
            for (i in arrayJson){
                val word = i.asString
                list.add(word)
            }
        }
        return list
    }

    // 返回新建的实例，而不是当前实例
    fun parse(context: Context?, totalJson: String) : HotSearchResponse{
        val response = HotSearchResponse()
        val infoJsonobj = response.parseResponse(context, totalJson).asJsonObject
        response.hotSearchWords = response.parseHotWords(context, infoJsonobj.getAsJsonArray("hotSearchWords"))
        return response
    }

    override fun self(): HotSearchResponse {
        return this
    }
}
