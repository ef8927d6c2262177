/*
 * Reads the integer errorCode of a server reply into a new response object, after the inherited
 * parseBaseInfo has handled the shared part of the reply.
 */
package com.ixlenor.falibrary.web.order2

import android.content.Context
import com.ixlenor.falibrary.web.callback.BaseResponse

class ErrorCodeResponse : BaseResponse<ErrorCodeResponse>() {

    /**
     * Read-only view of errorCode3; only parseErrorCode sets it, and only on the object it
     * returns, so it is 0 until then.
     */
    val errorCode: Int
        get() = errorCode3

    private var errorCode3 = 0

    override fun newInstance(): ErrorCodeResponse {
        return this
    }

    fun parseErrorCode(context: Context, totalJson: String): ErrorCodeResponse {
        val response = ErrorCodeResponse()

        val data = response.parseBaseInfo(context, totalJson)
        val totalObj = data.asJsonObject

        response.errorCode3 = app.json.getInt(totalObj, "errorCode")

        return response
    }
}
