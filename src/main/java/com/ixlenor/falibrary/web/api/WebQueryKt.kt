/*
 * Runs the non-product lookups (activity list and detail, countries, hot search words, queryInfos
 * config, OSS role, version detail, vertify code, state and city) through the same two-stage
 * RxJava 1 flow. Each public Context extension builds a request string on the computation
 * scheduler and passes it to a fetch function. The string comes either from a query object or from
 * RequestBuilder's base request. The fetch function opens a fresh ApiClient, calls the matching
 * otherService method, converts and parses the body, and reports to the listener on the main
 * thread. A failure at either stage becomes an empty response flagged by withError with the
 * client's code.
 */
package com.ixlenor.falibrary.web.api

import android.content.Context
import com.ixlenor.falibrary.web.callback.ApiClient
import com.ixlenor.falibrary.web.callback.DefaultResponse
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.others.activity.ActivityDetailResponse
import com.ixlenor.falibrary.web.others.activity.ActivityListResponse
import com.ixlenor.falibrary.web.others.activity.ActivityProductsRequest
import com.ixlenor.falibrary.web.others.oss.OssCredentialResponse
import com.ixlenor.falibrary.web.others.oss.OssTokenRequest
import com.ixlenor.falibrary.web.others.version.AppVersionResponse
import com.ixlenor.falibrary.web.others.vertifycode.WebOtherVertifyCodeRequest
import com.ixlenor.falibrary.web.config.AppConfigResponse
import com.ixlenor.falibrary.web.config.CountryListResponse
import com.ixlenor.falibrary.web.config.HotSearchResponse
import com.ixlenor.falibrary.web.parse.request.LocationResponse
import com.ixlenor.falibrary.web.parse.request.StateListRequest
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

private fun fetchOtherActivity(
    requestMsg: String, context: Context,
    listener: ResultCallback<ActivityListResponse>
) {
    // One ApiClient per call ties together body conversion, error reporting and clientCode.
    // Because parse runs inside map, a malformed body is handled like a network failure.
    val baseConnect = ApiClient()
    baseConnect.otherService.queryActivity(requestMsg)
        .map {
            ActivityListResponse.parse(
                context,
                baseConnect.convertBodyToString(it)
            )
        }
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            listener.onResult(it)
        },
        {
            // The error is reported before the listener sees an empty ActivityListResponse that
            // carries only clientCode; the throwable itself is not passed on.
            baseConnect.reportRequestError(context)
            listener.onResult(ActivityListResponse().withError(baseConnect.clientCode, "") as ActivityListResponse)
        })
}

private fun fetchOtherActivityById(
    requestMsg: String, context: Context,
    listener: ResultCallback<ActivityDetailResponse>
) {
    val baseConnect = ApiClient()
    // This fetch calls safeQueryActivityById on the service; the rest of the chain matches
    // fetchOtherActivity.
    baseConnect.otherService.safeQueryActivityById(requestMsg)
        .map {
            ActivityDetailResponse.parse(
                context,
                baseConnect.convertBodyToString(it)
            )
        }
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            listener.onResult(it)
        },
        {
            baseConnect.reportRequestError(context)
            listener.onResult(ActivityDetailResponse().withError(baseConnect.clientCode, "") as ActivityDetailResponse)
        })
}

private fun fetchOtherCountries(
    requestMsg: String, context: Context,
    listener: ResultCallback<CountryListResponse>
) {
    val baseConnect = ApiClient()
    baseConnect.otherService.queryCountries(requestMsg)
        .map {
            // load fills the response in place; the response object itself is emitted
            CountryListResponse().apply {
                load(
                    context,
                    baseConnect.convertBodyToString(it)
                )
            }
        }
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            listener.onResult(it)
        },
        {
            baseConnect.reportRequestError(context)
            // No cast is applied, so withError here already yields a CountryListResponse for the
            // listener.
            listener.onResult(CountryListResponse().withError(baseConnect.clientCode, ""))
        })
}

private fun fetchHotSearchWords(
    requestMsg: String?, context: Context,
    listener: ResultCallback<HotSearchResponse>
) {
    val baseConnect = ApiClient()
    // requestMsg is nullable in this function and goes to queryHotSearchWords unchanged.
    baseConnect.otherService.queryHotSearchWords(requestMsg)
        .map {
            // The value returned by parse is emitted, not the HotSearchResponse it was called on,
            // which differs from the apply form used for countries and configs.
            HotSearchResponse().parse(
                context,
                baseConnect.convertBodyToString(it)
            )
        }
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            listener.onResult(it)
        },
        {
            baseConnect.reportRequestError(context)
            listener.onResult(HotSearchResponse().withError(baseConnect.clientCode, ""))
        })
}

private fun fetchOtherQueryInfos(
    requestMsg: String, context: Context,
    listener: ResultCallback<AppConfigResponse>
) {
    val baseConnect = ApiClient()
    baseConnect.otherService.queryInfos(requestMsg)
        .map {
            // parse fills the response in place; the response object itself is emitted
            AppConfigResponse().apply {
                parse(
                    context,
                    baseConnect.convertBodyToString(it)
                )
            }
        }
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            listener.onResult(it)
        },
        {
            baseConnect.reportRequestError(context)
            listener.onResult(AppConfigResponse().withError(baseConnect.clientCode, ""))
        })
}

private fun fetchOtherOssRole(
    requestMsg: String, context: Context,
    listener: ResultCallback<OssCredentialResponse>
) {
    val baseConnect = ApiClient()
    baseConnect.otherService.queryOssRole(requestMsg)
        .map {
            // Parsed through OssCredentialResponse's companion parse; otherwise the same flow as
            // fetchOtherActivity.
            OssCredentialResponse.parse(
                context,
                baseConnect.convertBodyToString(it)
            )
        }
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            listener.onResult(it)
        },
        {
            baseConnect.reportRequestError(context)
            listener.onResult(OssCredentialResponse().withError(baseConnect.clientCode, "") as OssCredentialResponse)
        })
}

private fun fetchVersionDetail(
    requestMsg: String, context: Context,
    listener: ResultCallback<AppVersionResponse>
) {
    val baseConnect = ApiClient()
    baseConnect.otherService.queryVersionDetail(requestMsg)
        .map {
            AppVersionResponse.parse(
                context,
                baseConnect.convertBodyToString(it)
            )
        }
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            listener.onResult(it)
        },
        {
            baseConnect.reportRequestError(context)
            listener.onResult(AppVersionResponse().withError(baseConnect.clientCode, "") as AppVersionResponse)
        })
}

private fun fetchOtherVertifyCode(
    requestMsg: String,
    context: Context,
    listener: ResultCallback<DefaultResponse>
) {
    val baseConnect = ApiClient()
    baseConnect.otherService.queryVertifyCode(requestMsg)
        .map {
            // fromResponse's result is emitted unchanged; the cast to DefaultResponse happens only
            // in the success callback.
            DefaultResponse().fromResponse(
                context,
                baseConnect.convertBodyToString(
                    it
                )
            )
        }
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            {
                listener.onResult(it as DefaultResponse)
            },
            {
                baseConnect.reportRequestError(context)
                listener.onResult(DefaultResponse().withError(baseConnect.clientCode, "") as DefaultResponse)
            })
}

/**
 * Public, unlike the fetch functions above, and its nullable requestMsg is handed to
 * queryStateAndCity unchanged.
 */
fun requestStateAndCity(
    requestMsg: String?,
    context: Context,
    listener: ResultCallback<LocationResponse>
) {
    val baseConnect = ApiClient()
    baseConnect.otherService.queryStateAndCity(requestMsg)
        .map {
            LocationResponse().parse(
                context,
                baseConnect.convertBodyToString(it)
            )
        }
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            listener.onResult(it)
        },
        {
            baseConnect.reportRequestError(context)
            listener.onResult(LocationResponse().withError(baseConnect.clientCode, ""))
        })
}

fun Context.webQueryStateAndCity(request: StateListRequest, listener: ResultCallback<LocationResponse>) {
    // fromCallable defers request.send(this) until subscription, so it runs on the computation
    // scheduler. Its returned string reaches requestStateAndCity on that same thread, and an
    // exception from send goes to the error branch.
    Observable.fromCallable { request.send(this@webQueryStateAndCity) }
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestStateAndCity(it, this@webQueryStateAndCity, listener) }, {
                // Build-stage failures skip reportRequestError; a throwaway ApiClient only
                // supplies clientCode for the empty LocationResponse.
                deliverOnMain(listener, LocationResponse().withError(ApiClient().clientCode, ""))
            })
}

fun Context.webQueryVersionDetail(listener: ResultCallback<AppVersionResponse>) {
    // The empty string is only a trigger. The map ignores it and builds RequestBuilder's base
    // request, with this being the Context, on the computation scheduler.
    Observable.just("")
        .map {
            val request = RequestBuilder()
            return@map request.buildBaseRequest(this)
        }
        .subscribeOn(Schedulers.computation())
        .subscribe({
            // No observeOn precedes this, so fetchVersionDetail starts from the computation
            // thread; it switches to the main thread only for its own callbacks.
            fetchVersionDetail(it, this@webQueryVersionDetail, listener)
        }, {
            // Reached if building the base request fails, or if fetchVersionDetail throws while
            // setting up its call; the error response is cast back to AppVersionResponse for the
            // listener.
            deliverOnMain(listener, AppVersionResponse().withError(ApiClient().clientCode, "") as AppVersionResponse)
        })
}


/**
 * Same base-request flow as webQueryVersionDetail, with the string feeding fetchOtherQueryInfos.
 */
fun Context.webOtherQueryInfos(listener: ResultCallback<AppConfigResponse>) {
    Observable.just("")
        .map {
            val request = RequestBuilder()
            return@map request.buildBaseRequest(this)
        }
        .subscribeOn(Schedulers.computation())
        .subscribe({
            fetchOtherQueryInfos(it, this@webOtherQueryInfos, listener)
        }, {
            deliverOnMain(listener, AppConfigResponse().withError(ApiClient().clientCode, ""))
        })
}

/**
 * Same base-request flow, with the string feeding fetchOtherActivity.
 */
fun Context.webOtherActivityQuery(listener: ResultCallback<ActivityListResponse>) {
    Observable.just("")
        .map {
            val request = RequestBuilder()
            return@map request.buildBaseRequest(this)
        }
        .subscribeOn(Schedulers.computation())
        .subscribe({
            fetchOtherActivity(it, this@webOtherActivityQuery, listener)
        }, {
            deliverOnMain(listener, ActivityListResponse().withError(ApiClient().clientCode, "") as ActivityListResponse)
        })
}

/**
 * The body comes from the vertify code request's own buildRequestBody rather than from
 * RequestBuilder's base request, so request-specific fields travel with it.
 */
fun Context.webOtherVertifyCodeQuery(request: WebOtherVertifyCodeRequest, listener: ResultCallback<DefaultResponse>) {
    Observable.just("")
        .map {
            return@map request.buildRequestBody(this)
        }
        .subscribeOn(Schedulers.computation())
        .subscribe({
            fetchOtherVertifyCode(it, this@webOtherVertifyCodeQuery, listener)
        }, {
            deliverOnMain(listener, DefaultResponse().withError(ApiClient().clientCode, "") as DefaultResponse)
        })

}

/**
 * The activity request builds its own body, which fetchOtherActivityById then sends through
 * safeQueryActivityById.
 */
fun Context.webOtherActivityByIdQuery(request: ActivityProductsRequest, listener: ResultCallback<ActivityDetailResponse>) {
    Observable.just("")
        .map {
            return@map request.buildRequestBody(this)
        }
        .subscribeOn(Schedulers.computation())
        .subscribe({
            fetchOtherActivityById(it, this@webOtherActivityByIdQuery, listener)
        }, {
            deliverOnMain(listener, ActivityDetailResponse().withError(ApiClient().clientCode, "") as ActivityDetailResponse)
        })
}

/**
 * Same base-request flow, with the string feeding fetchHotSearchWords; the built string is never
 * null here even though that function accepts null.
 */
fun Context.webQueryHotSearchWords(listener: ResultCallback<HotSearchResponse>) {
    Observable.just("")
        .map {
            val request = RequestBuilder()
            return@map request.buildBaseRequest(this)
        }
        .subscribeOn(Schedulers.computation())
        .subscribe({
                fetchHotSearchWords(it, this@webQueryHotSearchWords, listener)
        }, {
            deliverOnMain(listener, HotSearchResponse().withError(ApiClient().clientCode, ""))
        })
}

/**
 * Same base-request flow, with the string feeding fetchOtherCountries.
 */
fun Context.webOtherCountriesQuery(listener: ResultCallback<CountryListResponse>) {
    Observable.just("")
        .map {
            val request = RequestBuilder()
            return@map request.buildBaseRequest(this)
        }
        .subscribeOn(Schedulers.computation())
        .subscribe({
            fetchOtherCountries(it, this@webOtherCountriesQuery, listener)
        }, {
            deliverOnMain(listener, CountryListResponse().withError(ApiClient().clientCode, ""))
        })
}

/**
 * The OSS token request builds its own body, and any exception from buildRequestBody leads to an
 * empty OssCredentialResponse via the error branch.
 */
fun Context.webOtherOssRoleQuery(request: OssTokenRequest, listener: ResultCallback<OssCredentialResponse>) {
    Observable.just("")
        .map {
            return@map request.buildRequestBody(this)
        }
        .subscribeOn(Schedulers.computation())
        .subscribe({
            fetchOtherOssRole(it, this@webOtherOssRoleQuery, listener)
        }, {
            deliverOnMain(listener, OssCredentialResponse().withError(ApiClient().clientCode, "") as OssCredentialResponse)
        })
}
