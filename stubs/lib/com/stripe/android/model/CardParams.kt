// Stand-in for the Stripe Android SDK (com.stripe:stripe-android; card tokenising is a payment service, so it gets a plain
// stand-in that calls no server): model.CardParams.
package com.stripe.android.model

/** The card to tokenise: number, expiry month and year (two or four digits), security code, name, billing address. */
class CardParams(
    internal val number: String,
    internal val expMonth: Int,
    internal val expYear: Int,
    internal val cvc: String? = null,
    internal val name: String? = null,
    internal val address: Address? = null
) {
    /** The last four digits of the number. */
    val last4: String
        get() = number.filter { it.isDigit() }.takeLast(4)
}
