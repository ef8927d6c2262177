// Stand-in for the Stripe Android SDK (com.stripe:stripe-android; card tokenising is a payment service, so it gets a plain
// stand-in that calls no server): model.Token.
package com.stripe.android.model

/** A card token: its id stands for the card in a payment request. */
class Token internal constructor(val id: String)
