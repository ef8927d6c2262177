/*
 * Reads the approveUrl field of a server reply into a new response object, after the inherited
 * parseBaseInfo has handled the shared part of the reply.
 */
package com.ixlenor.falibrary.web.order2

import android.content.Context
import com.ixlenor.falibrary.web.callback.BaseResponse

class ApproveUrlResponse : BaseResponse<ApproveUrlResponse>() {

    var approveUrl = ""
        private set

    override fun newInstance(): ApproveUrlResponse {
        return this
    }

    /**
     * Fills a fresh instance, not this one, so the object it is called on keeps its empty
     * approveUrl; callers must use the returned object.
     */
    fun parseApproveUrl(context: Context, totalJson: String): ApproveUrlResponse {
        val response = ApproveUrlResponse()
        val data = response.parseBaseInfo(context, totalJson)
        val totalObj = data.asJsonObject

        response.approveUrl = app.json.getString(totalObj, "approveUrl")
        return response
    }

}
