/*
 * Fetches stand room details and stand product collections through an ApiClient and hands each
 * outcome to a ResultCallback. The public Context extensions first build the request string off
 * the main thread, then pass it to the internal query functions. Those functions call the stand
 * API, parse the response body on a computation thread and deliver the parsed object on the main
 * thread. Failures, whether in building the request or in the call itself, still reach the
 * listener as an error result made with withError and a clientCode.
 */
package com.ixlenor.falibrary.web.api

import android.content.Context
import com.ixlenor.falibrary.web.callback.ApiClient
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.stand.ProductCollectionQuery
import com.ixlenor.falibrary.web.stand.ProductCollectionResult
import com.ixlenor.falibrary.web.stand.StandRoomQuery
import com.ixlenor.falibrary.web.stand.StandRoomDetailResponse
import okhttp3.ResponseBody
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

internal fun queryStands(reqestMsg: String, context: Context, listener: ResultCallback<StandRoomDetailResponse>) {
    // A new ApiClient is created for each call; the same instance provides the API, the body
    // conversion and the error reporting used below.
    val baseConnect = ApiClient()

    baseConnect.standApi.queryStandById(reqestMsg)
            .map { responseBody: ResponseBody ->
                val standRoomDetail = StandRoomDetailResponse()
                // The body is read and parsed inside map, so this work runs on the computation
                // scheduler rather than the main thread, and any exception thrown here goes to the
                // error branch.
                val body = baseConnect.convertBodyToString(responseBody)
                standRoomDetail.parse(context, body)
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ standRoomDetail -> listener.onResult(standRoomDetail) },
                    { error ->
                        // On failure, report it and still deliver an error result to the listener
                        baseConnect.reportRequestError(context)
                        // Built from the same ApiClient that made the call, so the error result
                        // carries that instance's clientCode.
                        listener.onResult(StandRoomDetailResponse().withError(baseConnect.clientCode, ""))
                    })
}

internal fun queryStandsProducts(reqestMsg: String, context: Context, listener: ResultCallback<ProductCollectionResult>) {
    val baseConnect = ApiClient()

    baseConnect.standApi.queryProducts(reqestMsg)
            .map { responseBody: ResponseBody ->
                val productResult = ProductCollectionResult()
                // As in queryStands, reading and parsing here run on the computation scheduler,
                // and a thrown exception goes to the error branch.
                val body = baseConnect.convertBodyToString(responseBody)
                productResult.parse(context, body)
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ productResult -> listener.onResult(productResult) },
                    { error ->
                        // On failure, report it and still deliver an error result to the listener
                        baseConnect.reportRequestError(context)
                        listener.onResult(ProductCollectionResult().withError(baseConnect.clientCode, ""))
                    })
}

fun Context.webStandsQueryById(request: StandRoomQuery, listener: ResultCallback<StandRoomDetailResponse>) {
    // The emitted value is discarded; the chain exists so buildRequest runs on a computation
    // thread. With no observeOn, queryStands is entered on that thread and applies its own
    // schedulers.
    Observable.just("")
            .map { _ -> request.buildRequest(this) }
            .subscribeOn(Schedulers.computation())
            .subscribe({ reqestMsg -> queryStands(reqestMsg, this, listener) },
                    { _ ->
                        // If the request cannot be built, still deliver an error result to the listener
                        deliverOnMain(listener, StandRoomDetailResponse().withError(ApiClient().clientCode, ""))
                    })
}

/**
 * Same flow as webStandsQueryById, but for product collections through queryStandsProducts.
 */
fun Context.webStandsProductQuery(request: ProductCollectionQuery, listener: ResultCallback<ProductCollectionResult>) {
    Observable.just("")
            .map { _ -> request.buildRequest(this) }
            .subscribeOn(Schedulers.computation())
            .subscribe({ reqestMsg -> queryStandsProducts(reqestMsg, this, listener) },
                    { _ ->
                        deliverOnMain(listener, ProductCollectionResult().withError(ApiClient().clientCode, ""))
                    })
}
