/*
 * Declares the four cart calls, each a form POST that carries one requestMsg string and returns
 * the raw body as an RxJava Observable. The absolute URLs override the Retrofit base URL, and
 * their host is one of the hosts the RetrofitClient interceptor can redirect.
 */
package com.ixlenor.falibrary.web.cart;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface CartApi {

    @POST("https://api.store.example/wholeSaleApi/mobile/cartV35/addToCart")
    @FormUrlEncoded
    Observable<ResponseBody> add(@Field("requestMsg") String requestMsg);

    @POST("https://api.store.example/wholeSaleApi/mobile/cartV35/safeDeleteCartItems")
    @FormUrlEncoded
    Observable<ResponseBody> deleteItems(@Field("requestMsg") String requestMsg);

    @POST("https://api.store.example/wholeSaleApi/mobile/cartV35/safeQueryCartItems")
    @FormUrlEncoded
    Observable<ResponseBody> query(@Field("requestMsg") String requestMsg);

    @POST("https://api.store.example/wholeSaleApi/mobile/cartV35/safeUpdateCartItemNumber")
    @FormUrlEncoded
    Observable<ResponseBody> updateItems(@Field("requestMsg") String requestMsg);

}
