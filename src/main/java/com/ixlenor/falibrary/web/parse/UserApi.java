/*
 * Declares the Retrofit calls for the mobile/user endpoints. Each method sends one form-urlencoded
 * POST whose only field, requestMsg, carries a string the caller has already built, and hands back
 * the raw body as an RxJava Observable for the caller to parse. Every path is an absolute URL, so
 * Retrofit uses it as given rather than joining it to the client's base URL.
 */
package com.ixlenor.falibrary.web.parse;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface UserApi {

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/safeActivie")
    Observable<ResponseBody> activate(@Field("requestMsg") String data);

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/safeEmailLogin")
    Observable<ResponseBody> emailLogin(@Field("requestMsg") String data);

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/safeJoinIn")
    Observable<ResponseBody> joinIn(@Field("requestMsg") String data);

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/safeResetPassword")
    Observable<ResponseBody> resetPassword(@Field("requestMsg") String data);

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/safeRetrievePassword")
    Observable<ResponseBody> retrievePassword(@Field("requestMsg") String data);

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/safeThirdsLogin")
    Observable<ResponseBody> thirdPartyLogin(@Field("requestMsg") String data);

    /**
     * queryCoupons and exchangeCoupon use paths without the safe prefix that the other user calls
     * have, but they still send the same single requestMsg field.
     */
    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/queryCoupons")
    Observable<ResponseBody> queryCoupons(@Field("requestMsg") String data);

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/exchangeCoupon")
    Observable<ResponseBody> exchangeCoupon(@Field("requestMsg") String data);

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/safeUpdateFirebaseToken")
    Observable<ResponseBody> updateFirebaseToken(@Field("requestMsg") String data);

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/safeUpdateUserInfo")
    Observable<ResponseBody> updateUserInfo(@Field("requestMsg") String data);

    /**
     * The address and bank card calls come in query, update, add and delete groups, and all of
     * them share the same single-field form.
     */
    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/safeQueryAddresses")
    Observable<ResponseBody> queryAddresses(@Field("requestMsg") String data);

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/safeUpdateAddress")
    Observable<ResponseBody> updateAddress(@Field("requestMsg") String data);

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/safeAddAddress")
    Observable<ResponseBody> addAddress(@Field("requestMsg") String data);

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/safeDeleteAddress")
    Observable<ResponseBody> deleteAddress(@Field("requestMsg") String data);

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/safeQueryBankCards")
    Observable<ResponseBody> queryBankCards(@Field("requestMsg") String data);

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/safeUpdateBankCard")
    Observable<ResponseBody> updateBankCard(@Field("requestMsg") String data);

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/safeDeleteBankCard")
    Observable<ResponseBody> deleteBankCard(@Field("requestMsg") String data);

    @FormUrlEncoded
    @POST("https://app.shop.example/wholeSaleApi/mobile/user/safeAddBankCard")
    Observable<ResponseBody> addBankCard(@Field("requestMsg") String data);
}
