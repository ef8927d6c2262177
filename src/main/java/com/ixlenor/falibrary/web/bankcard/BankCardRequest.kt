/*
 * Writes one bank card's id, holder name, number and valid period into request JSON through
 * buildRequestJson; when the card is null, Gson stores each of the four properties as JSON null.
 */
package com.ixlenor.falibrary.web.bankcard

import android.content.Context
import com.ixlenor.falibrary.entry.user.BankCard
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

class BankCardRequest(private val card : BankCard?) : RequestBuilder(){
    fun execute(context: Context): String {
        val jsonObject = JsonObject()
        jsonObject.addProperty("cardId",card?.cardId)
        jsonObject.addProperty("cardHolderName",card?.cardHolderName)
        jsonObject.addProperty("cardNumber",card?.cardNumber)
        jsonObject.addProperty("cardValidPeriod",card?.cardValidPeriod)
        return buildRequestJson(context,jsonObject)

    }
}
