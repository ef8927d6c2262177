/*
 * Declares two Retrofit calls for the stands endpoints. Each is a form POST of one requestMsg
 * field to an absolute URL and returns the raw body as an RxJava Observable.
 */
package com.ixlenor.falibrary.web.stand;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface StandApi {

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/stands/queryStandById")
    Observable<ResponseBody> queryStandById(@Field("requestMsg") String data);

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/stands/queryProducts")
    Observable<ResponseBody> queryProducts(@Field("requestMsg") String data);
}
