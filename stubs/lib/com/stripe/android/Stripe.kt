// Stand-in for the Stripe Android SDK (com.stripe:stripe-android; card tokenising is a payment service, so it gets a plain
// stand-in that calls no server): Stripe.
package com.stripe.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.stripe.android.exception.AuthenticationException
import com.stripe.android.exception.CardException
import com.stripe.android.model.CardParams
import com.stripe.android.model.Token
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger

/**
 * Makes card tokens without a server: the card is checked as the card API would (Luhn-valid
 * number, a real month, not expired, a 3-4 digit security code) and the token id is made from
 * the card ("tok_" + last four digits + a running number). Tokenising says nothing about payment:
 * whether an order is paid is the payment server's answer.
 */
class Stripe(context: Context, private val publishableKey: String) {
    init {
        require(publishableKey.isNotBlank()) {
            "Invalid Publishable Key: You must use a valid Stripe API key to make a Stripe API request."
        }
        require(!publishableKey.startsWith("sk_")) {
            "Invalid Publishable Key: You are using a secret key instead of a publishable one."
        }
    }

    @JvmOverloads
    fun createCardToken(
        cardParams: CardParams,
        idempotencyKey: String? = null,
        stripeAccountId: String? = null,
        callback: ApiResultCallback<Token>
    ) {
        val outcome: () -> Unit = try {
            val token = tokenize(cardParams)
            ({ callback.onSuccess(token) })
        } catch (e: Exception) {
            ({ callback.onError(e) })
        }
        Handler(Looper.getMainLooper()).post(outcome)
    }

    private fun tokenize(card: CardParams): Token {
        if (!publishableKey.startsWith("pk_")) {
            throw AuthenticationException("Invalid API Key provided: ")
        }
        val digits = card.number.filter { !it.isWhitespace() }
        if (digits.length !in 12..19 || !digits.all { it.isDigit() } || !luhnValid(digits)) {
            throw CardException("Your card number is incorrect.", "incorrect_number", "number")
        }
        if (card.expMonth !in 1..12) {
            throw CardException("Your card's expiration month is invalid.", "invalid_expiry_month", "exp_month")
        }
        val year = if (card.expYear < 100) 2000 + card.expYear else card.expYear
        val now = Calendar.getInstance()
        val thisYear = now.get(Calendar.YEAR)
        val thisMonth = now.get(Calendar.MONTH) + 1
        if (year < thisYear || (year == thisYear && card.expMonth < thisMonth)) {
            throw CardException("Your card's expiration year is invalid.", "invalid_expiry_year", "exp_year")
        }
        val cvc = card.cvc
        if (!cvc.isNullOrEmpty() && (cvc.length !in 3..4 || !cvc.all { it.isDigit() })) {
            throw CardException("Your card's security code is invalid.", "invalid_cvc", "cvc")
        }
        return Token("tok_" + card.last4 + "_" + counter.incrementAndGet())
    }

    private fun luhnValid(digits: String): Boolean {
        var sum = 0
        for ((i, c) in digits.reversed().withIndex()) {
            var d = c - '0'
            if (i % 2 == 1) {
                d *= 2
                if (d > 9) d -= 9
            }
            sum += d
        }
        return sum % 10 == 0
    }

    private companion object {
        val counter = AtomicInteger()
    }
}
