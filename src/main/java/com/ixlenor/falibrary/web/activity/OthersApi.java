/*
 * Declares the Retrofit endpoints for miscellaneous shop services: activities, countries, states
 * and cities, hot search words, verify codes, OSS roles, app version details and infos. Every
 * method posts a form-encoded body with one field, requestMsg, which carries a request string
 * built elsewhere. Each returns the raw ResponseBody as an RxJava Observable, so the caller picks
 * the parser, such as ActivityListResponse or AppVersionResponse. The absolute URL in each @POST
 * overrides any base URL set on the Retrofit instance.
 */
package com.ixlenor.falibrary.web.activity;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface OthersApi {
    /**
     * No request is sent until the returned Observable is subscribed, and each subscription sends
     * its own POST.
     */
    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/others/safeQueryActivityById")
    Observable<ResponseBody> safeQueryActivityById(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/others/queryCountries")
    public Observable<ResponseBody> queryCountries(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/others/queryStateAndCity")
    public Observable<ResponseBody> queryStateAndCity(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/others/queryHotSearchWords")
    public Observable<ResponseBody> queryHotSearchWords(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/others/safeQueryVerifyCode")
    public Observable<ResponseBody> queryVertifyCode(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/others/safeQueryOSSRole")
    Observable<ResponseBody> queryOssRole(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/others/queryVersionDetail")
    Observable<ResponseBody> queryVersionDetail(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/others/queryActivities")
    Observable<ResponseBody> queryActivity(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/others/queryInfos")
    Observable<ResponseBody> queryInfos(@Field("requestMsg") String requestMsg);
}
