/*
 * Builds a bank card list response from a raw JSON string. create lets the base class parse the
 * common envelope, treats the data it returns as an array and turns each element into a BankCard
 * appended to the cards list. When any step throws, the envelope is parsed again and the response
 * is returned with whatever cards were already added, possibly none.
 */
package com.ixlenor.falibrary.web.bankcard

import android.content.Context
import app.json.getString
import com.ixlenor.falibrary.entry.user.BankCard
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class BankCardListResponse : BaseResponse<BankCardListResponse>(){
    private var cards = mutableListOf<BankCard>()

    /**
     * Returns the backing list itself, so changes the caller makes show up in this response.
     */
    fun getCards(): MutableList<BankCard> {
        return cards
    }

    /**
     * Hands back this same object rather than a fresh one.
     */
    override fun newInstance(): BankCardListResponse {
        return this
    }

    private fun parseCard(cardObject:JsonObject):BankCard{
        val card = BankCard()
        card.cardNumber = cardObject.getString("cardNumber")
        card.cardId =  cardObject.getString("cardId")
        card.cardHolderName = cardObject.getString("cardHolderName")
        card.cardValidPeriod = cardObject.getString("cardValidPeriod")

        return card
    }

    fun parseCards(jsonObject: JsonArray){
        jsonObject.let {
            if(it.size() > 0){
                for (copyJ in it){
                    val copyJT = copyJ.asJsonObject
                    cards.add(parseCard(copyJT))
                }
            }
        }
    }

    companion object factory {
        fun create(context: Context, totalJson: String): BankCardListResponse {
            val response = BankCardListResponse()

            try {
                val jsonResult= response.parseBaseInfo(context,totalJson)

                val dataA = jsonResult.asJsonArray
                response.parseCards(dataA)

            } catch (e: Exception) {
                // on failure only the base info is parsed again
                response.parseBaseInfo(context,totalJson)
            }

            return response
        }
    }
}
