// Stand-in for the Stripe Android SDK (com.stripe:stripe-android; card tokenising is a payment service, so it gets a plain
// stand-in that calls no server): exception.StripeException, AuthenticationException and CardException.
package com.stripe.android.exception

abstract class StripeException(message: String?) : Exception(message)

/** The publishable key was not accepted. */
class AuthenticationException(message: String?) : StripeException(message)

/** The card was declined as given: code says which of its fields is wrong. */
class CardException(message: String?, val code: String?, val param: String?) : StripeException(message)
