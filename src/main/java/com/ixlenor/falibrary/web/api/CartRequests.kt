/*
 * Wraps the cart endpoints (add, delete, update, query) in two stages. A public-facing Context
 * extension first builds the request message on a computation thread, either with a typed
 * request's send or with RequestBuilder's base request. It then hands that string to an internal
 * helper, which calls cartApi, parses the body off the main thread and calls the listener on the
 * main thread. When a call fails, the listener still receives an error response instead of an
 * exception.
 */
package com.ixlenor.falibrary.web.api

import android.content.Context
import com.ixlenor.falibrary.web.callback.ApiClient
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.callback.DefaultResponse
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.cartinfo.CartTotalResponse
import com.ixlenor.falibrary.web.cart2.CartDeleteRequest
import com.ixlenor.falibrary.web.cart2.CartSubmitRequest
import com.ixlenor.falibrary.web.cart2.CartSyncRequest
import okhttp3.ResponseBody
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.util.concurrent.Callable

/**
 * Cart API helpers.
 *
 * Typed request models live in `web.cart2` and the query response in
 * `web.cartinfo`; these thin helpers keep the network execution detail in one place.
 */

internal fun addToCart(reqestMsg: String, context: Context, listener: ResultCallback<BaseResponse<*>>) {
    // Each call makes its own ApiClient, and that one instance supplies the endpoint, the body
    // conversion, the error report and the clientCode.
    val baseConnect = ApiClient()
    // map comes before observeOn, so conversion and fromResponse run off the main thread and only
    // the listener runs on main; an exception thrown while parsing reaches the error branch just
    // as a network failure does.
    baseConnect.cartApi
        .add(reqestMsg)
        .map(Func1<ResponseBody, BaseResponse<*>> { responseBody ->
            DefaultResponse().fromResponse(context, baseConnect.convertBodyToString(responseBody))
        })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Action1<BaseResponse<*>> { result ->
            listener.onResult(result)
        }, Action1<Throwable> {
            baseConnect.reportRequestError(context)
            // observeOn sends errors to the main thread too, so the failure is reported first and
            // the listener then gets an error response with clientCode and an empty message.
            listener.onResult(DefaultResponse().withError(baseConnect.clientCode, ""))
        })
}

internal fun deleteCartItems(reqestMsg: String, context: Context, listener: ResultCallback<BaseResponse<*>>) {
    // Same pipeline as addToCart, against the deleteItems endpoint.
    val baseConnect = ApiClient()
    baseConnect.cartApi
        .deleteItems(reqestMsg)
        .map(Func1<ResponseBody, BaseResponse<*>> { responseBody ->
            DefaultResponse().fromResponse(context, baseConnect.convertBodyToString(responseBody))
        })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Action1<BaseResponse<*>> { result ->
            listener.onResult(result)
        }, Action1<Throwable> {
            baseConnect.reportRequestError(context)
            listener.onResult(DefaultResponse().withError(baseConnect.clientCode, ""))
        })
}

/**
 * Unlike the other cart calls, the body goes through parseTotal into a CartTotalResponse instead
 * of DefaultResponse.fromResponse.
 */
internal fun queryCart(reqestMsg: String, context: Context, listener: ResultCallback<CartTotalResponse>) {
    // also returns the CartTotalResponse itself after parseTotal has filled it, so the listener
    // sees that object and parseTotal's return value is dropped.
    val baseConnect = ApiClient()
    baseConnect.cartApi
        .query(reqestMsg)
        .map(Func1<ResponseBody, CartTotalResponse> { responseBody ->
            CartTotalResponse().also { it.parseTotal(context, baseConnect.convertBodyToString(responseBody)) }
        })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Action1<CartTotalResponse> { result ->
            listener.onResult(result)
        }, Action1<Throwable> {
            baseConnect.reportRequestError(context)
            // The result of withError is cast back to keep the listener's type. If withError
            // returned anything but a CartTotalResponse, this cast would throw
            // ClassCastException on the main thread.
            listener.onResult(CartTotalResponse().withError(baseConnect.clientCode, "") as CartTotalResponse)
        })
}

internal fun updateCartItems(reqestMsg: String, context: Context, listener: ResultCallback<BaseResponse<*>>) {
    // Same pipeline as addToCart, against the updateItems endpoint.
    val baseConnect = ApiClient()
    baseConnect.cartApi
        .updateItems(reqestMsg)
        .map(Func1<ResponseBody, BaseResponse<*>> { responseBody ->
            DefaultResponse().fromResponse(context, baseConnect.convertBodyToString(responseBody))
        })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Action1<BaseResponse<*>> { result ->
            listener.onResult(result)
        }, Action1<Throwable> {
            baseConnect.reportRequestError(context)
            listener.onResult(DefaultResponse().withError(baseConnect.clientCode, ""))
        })
}

internal fun Context.webCartAdd(request: CartSubmitRequest, listener: ResultCallback<BaseResponse<*>>) {
    // fromCallable runs request.send(this) on a computation thread, and its String becomes the
    // message that addToCart posts, so the network stage is subscribed from that thread.
    Observable
        .fromCallable(Callable { request.send(this) })
        .subscribeOn(Schedulers.computation())
        .subscribe(Action1<String> { reqestMsg -> addToCart(reqestMsg, this, listener) }, Action1<Throwable> {
            // This branch runs on the computation thread, which is why delivery goes through
            // deliverOnMain; a failing send skips the request and reportRequestError, and a fresh
            // ApiClient is built only to read clientCode.
            deliverOnMain(listener, DefaultResponse().withError(ApiClient().clientCode, ""))
        })
}

internal fun Context.webCartDeleteItems(request: CartDeleteRequest, listener: ResultCallback<BaseResponse<*>>) {
    // Same two stages as webCartAdd, with a CartDeleteRequest feeding deleteCartItems.
    Observable
        .fromCallable(Callable { request.send(this) })
        .subscribeOn(Schedulers.computation())
        .subscribe(Action1<String> { reqestMsg -> deleteCartItems(reqestMsg, this, listener) }, Action1<Throwable> {
            deliverOnMain(listener, DefaultResponse().withError(ApiClient().clientCode, ""))
        })
}

internal fun Context.webCartItemsUpdate(request: CartSyncRequest, listener: ResultCallback<BaseResponse<*>>) {
    // Same two stages, with a CartSyncRequest feeding updateCartItems.
    Observable
        .fromCallable(Callable { request.send(this) })
        .subscribeOn(Schedulers.computation())
        .subscribe(Action1<String> { reqestMsg -> updateCartItems(reqestMsg, this, listener) }, Action1<Throwable> {
            deliverOnMain(listener, DefaultResponse().withError(ApiClient().clientCode, ""))
        })
}

internal fun Context.webCartQuery(listener: ResultCallback<CartTotalResponse>) {
    // The query takes no typed request: the base request from RequestBuilder is the whole message.
    Observable
        .fromCallable(Callable { RequestBuilder().buildBaseRequest(this) })
        .subscribeOn(Schedulers.computation())
        .subscribe(Action1<String> { reqestMsg -> queryCart(reqestMsg, this, listener) }, Action1<Throwable> {
            deliverOnMain(listener, CartTotalResponse().withError(ApiClient().clientCode, "") as CartTotalResponse)
        })
}

/**
 * The cart calls under the names the screens use.
 */
object CartRequests {
    /**
     * Each member forwards to the matching internal Context extension with ctx as the receiver,
     * which lets code outside the module reach these calls.
     */
    fun webCartQuery(ctx: Context, listener: ResultCallback<CartTotalResponse>) = ctx.webCartQuery(listener)
    fun webCartDeleteItems(ctx: Context, request: CartDeleteRequest, listener: ResultCallback<BaseResponse<*>>) = ctx.webCartDeleteItems(request, listener)
    fun webCartItemsUpdate(ctx: Context, request: CartSyncRequest, listener: ResultCallback<BaseResponse<*>>) = ctx.webCartItemsUpdate(request, listener)
    /**
     * This addToCart forwards to webCartAdd and takes a CartSubmitRequest, unlike the top-level
     * addToCart, which takes a message string that is already built.
     */
    fun addToCart(ctx: Context, request: CartSubmitRequest, listener: ResultCallback<BaseResponse<*>>) = ctx.webCartAdd(request, listener)
}
