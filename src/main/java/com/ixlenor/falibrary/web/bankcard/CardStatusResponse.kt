/*
 * Carries only the common response envelope and has no fields of its own. create parses the raw
 * JSON with parseBaseInfo and runs it once more in the catch block, and newInstance hands back the
 * same object.
 */
package com.ixlenor.falibrary.web.bankcard

import android.content.Context
import com.ixlenor.falibrary.web.callback.BaseResponse

class CardStatusResponse : BaseResponse<CardStatusResponse>(){

    companion object factory {
        fun create(context: Context, totalJson: String): CardStatusResponse {
            val cardStatusResponse = CardStatusResponse()

            try {
                cardStatusResponse.parseBaseInfo(context,totalJson)
            } catch (e: Exception) {
                // on failure the base info is parsed a second time
                cardStatusResponse.parseBaseInfo(context,totalJson)
            }

            return cardStatusResponse
        }
    }

    override fun newInstance(): CardStatusResponse {
        return this
    }
}
