/*
 * Starts three product lookups (list with facets, search, and single item by id) as two chained
 * RxJava 1 stages. Each Context extension builds the request string from its query object off the
 * main thread. It then passes that string to the matching request function. The request function
 * makes a fresh ApiClient, calls its product service, converts and parses the body, and reports to
 * the listener on the main thread. A failure at either stage gives the listener an error object
 * carrying ApiClient's clientCode instead of data. The last three declarations only forward to the
 * extensions.
 */
package com.ixlenor.falibrary.web.api

import android.content.Context
import com.ixlenor.falibrary.web.callback.ApiClient
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.product.ProductDetail
import com.ixlenor.falibrary.web.product.ProductListQuery
import com.ixlenor.falibrary.web.product.ProductListRequest
import com.ixlenor.falibrary.web.product.ProductListResponse
import com.ixlenor.falibrary.web.product.ProductSearchResult
import com.ixlenor.falibrary.web.product.ProductStatusQuery
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

fun Context.webProductQueryInfoWithFacets(request: ProductListRequest, listener: ResultCallback<ProductListResponse>) {
    // The emitted empty string is ignored; it only triggers the map, so that buildRequest(this),
    // with this being the Context, runs on the computation scheduler. No observeOn follows, so
    // requestProductInfoWithFacets is also started from that thread.
    Observable.just("")
            .map { return@map request.buildRequest(this) }
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestProductInfoWithFacets(it, this@webProductQueryInfoWithFacets, listener) }, {
                // Reached when buildRequest throws, or when requestProductInfoWithFacets throws
                // while setting up its call. No reportRequestError happens here, and a throwaway
                // ApiClient only supplies clientCode.
                deliverOnMain(listener, ProductListResponse().withError(ApiClient().clientCode, "") as ProductListResponse)
            })
}

fun Context.webSearchProductsQuery(request: ProductListQuery, listener: ResultCallback<ProductSearchResult>) {
    Observable.just("")
            .map { return@map request.buildRequest(this) }
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestSearchProducts(it, this@webSearchProductsQuery, listener) }, {
                // ProductSearchResult's withError result needs no cast to fit the listener, unlike
                // the other two builders.
                deliverOnMain(listener, ProductSearchResult().withError(ApiClient().clientCode, ""))
            })
}

fun Context.webProductQueryByID(request: ProductStatusQuery, listener: ResultCallback<ProductDetail>) {
    Observable.just("")
            .map { return@map request.buildRequest(this) }
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestProductById(it, this@webProductQueryByID, listener) }, {
                deliverOnMain(listener, ProductDetail().withError(ApiClient().clientCode, "") as ProductDetail)
            })

}

fun requestProductById(
    reqestMsg: String,
    context: Context,
    listener: ResultCallback<ProductDetail>
) {
    // The same ApiClient instance converts the body, reports failures and provides clientCode, so
    // all three refer to this one request.
    val baseConnect = ApiClient()
    baseConnect.productService.queryProductById(reqestMsg)
            .map { return@map ProductDetail.parse(context, baseConnect.convertBodyToString(it)) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                listener.onResult(it)
            },
                    {
                        // The failure is reported before the listener is told, and the listener
                        // gets an empty ProductDetail marked with clientCode rather than the
                        // throwable.
                        baseConnect.reportRequestError(context)
                        listener.onResult(ProductDetail().withError(baseConnect.clientCode, "") as ProductDetail)
                    })
}

fun requestProductInfoWithFacets(
    reqestMsg: String, context: Context,
    listener: ResultCallback<ProductListResponse>
) {
    val baseConnect = ApiClient()
    baseConnect.productService.queryProductInfo(reqestMsg)
            .map { return@map ProductListResponse.parse(context, baseConnect.convertBodyToString(it)) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                listener.onResult(it)
            },
                    {
                        baseConnect.reportRequestError(context)
                        listener.onResult(ProductListResponse().withError(baseConnect.clientCode, "") as ProductListResponse)
                    })
}

fun requestSearchProducts(
    reqestMsg: String,
    context: Context,
    listener: ResultCallback<ProductSearchResult>
) {
    val baseConnect = ApiClient()
    baseConnect.productService.searchProducts(reqestMsg)
            .map { return@map ProductSearchResult().parse(context, baseConnect.convertBodyToString(it)) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                listener.onResult(it)
            },
                    {
                        baseConnect.reportRequestError(context)
                        listener.onResult(ProductSearchResult().withError(baseConnect.clientCode, ""))
                    })
}

/**
 * These three entry points add no logic; each forwards to its extension, so a request can be
 * started from an object, from a Context receiver or from a plain function.
 */
object ProductApi {
    fun queryDetail(ctx: Context, request: ProductStatusQuery, listener: ResultCallback<ProductDetail>) = ctx.webProductQueryByID(request, listener)
}

fun Context.queryProductInfoWithFacets(request: ProductListRequest, listener: ResultCallback<ProductListResponse>) = webProductQueryInfoWithFacets(request, listener)

fun querySearchProducts(ctx: Context, request: ProductListQuery, listener: ResultCallback<ProductSearchResult>) = ctx.webSearchProductsQuery(request, listener)
