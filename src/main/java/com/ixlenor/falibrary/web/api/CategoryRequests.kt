/*
 * Builds the base request on a computation thread, posts it through productService.query and
 * parses the body into a CategoryQuery, which the listener gets on the main thread.
 */
package com.ixlenor.falibrary.web.api

import android.content.Context
import com.ixlenor.falibrary.web.callback.ApiClient
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.parser.category.CategoryQuery
import okhttp3.ResponseBody
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Category API helpers.
 *
 * Category responses are parsed through CategoryQuery, while this file
 * owns the service/request execution boundary.
 */

private fun requestCategory(s: String, context: Context, listener: ResultCallback<CategoryQuery>) {
    val baseConnect = ApiClient()
    // Parsing uses the static CategoryQuery.parse factory, and on failure withError's result is
    // passed on without a cast.
    baseConnect.productService
        .query(s)
        .map(Func1<ResponseBody, CategoryQuery> { responseBody ->
            CategoryQuery.parse(context, baseConnect.convertBodyToString(responseBody))
        })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Action1<CategoryQuery> { res -> listener.onResult(res) }, Action1<Throwable> {
            baseConnect.reportRequestError(context)
            listener.onResult(CategoryQuery().withError(baseConnect.clientCode, ""))
        })
}

fun Context.webCategoryQuery(listener: ResultCallback<CategoryQuery>) {
    val context = this
    // map ignores the seed item; it only starts the chain so that buildBaseRequest runs on a
    // computation thread.
    Observable.just("")
        .map(Func1<String, String> { RequestBuilder().buildBaseRequest(context) })
        .subscribeOn(Schedulers.computation())
        .subscribe(Action1<String> { s ->
            requestCategory(s, context, listener)
        })
}

object CategoryRequests {
    fun webCategoryQuery(ctx: Context, listener: ResultCallback<CategoryQuery>) = ctx.webCategoryQuery(listener)
}
