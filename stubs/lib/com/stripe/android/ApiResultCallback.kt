// Stand-in for the Stripe Android SDK (com.stripe:stripe-android; card tokenising is a payment service, so it gets a plain
// stand-in that calls no server): ApiResultCallback.
package com.stripe.android

interface ApiResultCallback<in ResultType> {
    fun onSuccess(result: ResultType)

    fun onError(e: Exception)
}
