// Stand-in for the Stripe Android SDK (com.stripe:stripe-android; card tokenising is a payment service, so it gets a plain
// stand-in that calls no server): model.Address.
package com.stripe.android.model

class Address private constructor(val postalCode: String?) {
    class Builder {
        private var postalCode: String? = null

        fun setPostalCode(postalCode: String?): Builder = apply { this.postalCode = postalCode }

        fun build(): Address = Address(postalCode)
    }
}
