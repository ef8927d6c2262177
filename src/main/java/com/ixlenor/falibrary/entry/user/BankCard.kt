/*
 * A serializable bank card record whose equality and hash depend only on cardId, so two cards with
 * the same ID match in sets and maps even if other fields differ.
 */
package com.ixlenor.falibrary.entry.user

import java.io.Serializable

class BankCard : Serializable {

    var cardId: String = ""
    /** al bir isim */
    var cardHolderName: String = ""

    var cardNumber: String = ""

    /** al bir son egerme taryhy */
    var cardValidPeriod: String = ""


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as BankCard
        return cardId == other.cardId
    }

    override fun hashCode(): Int {
        return cardId.hashCode()
    }
}
