/*
 * Builds a Stripe client with the publishable key from ServiceLocator.configCache and asks it to
 * turn card details into a token, with the result or error delivered through the supplied
 * callback. The client is kept in a shared static slot that each token request replaces.
 */
package app.payment

import android.content.Context
import app.session.ServiceLocator
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.CardParams
import com.stripe.android.model.Token

class StripeHolder {
    companion object {
        private var stripe: Stripe ?= null

        fun getStripe(): Stripe? {
            return stripe
        }

        fun setStripe(stripe: Stripe?) {
            StripeHolder.stripe = stripe
        }

        fun createCardToken(context:Context?,cardParams:CardParams,apiResultCallback: ApiResultCallback<Token>){
            // A new client is built on every call, so a changed key in configCache takes effect on
            // the next request; a null context throws NullPointerException here before any request
            // is made.
            setStripe(
                Stripe(
                    context!!,
                    ServiceLocator.configCache.stripePublicKey
                )
            )
            // The callback is the only way the token or failure reaches the caller, since this
            // method returns nothing.
            getStripe()?.createCardToken(
                cardParams,
                null,
                null,
                apiResultCallback
            )
        }
    }
}
