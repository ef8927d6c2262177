/*
 * Declares the Retrofit endpoints for chat: the unread total, clearing unread messages, fetching
 * messages and sending one. Each method posts a single form-encoded requestMsg field and returns
 * the raw ResponseBody as an Observable, so parsing is left to the caller.
 */
package com.ixlenor.falibrary.web.chat;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ChatApi {
    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/chat/queryUnreadTotal")
    public Observable<ResponseBody> queryUnreadTotal(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/chat/cleanUnreadMessages")
    public Observable<ResponseBody> cleanUnreadMessages(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/chat/queryMessages")
    public Observable<ResponseBody> queryMessages(@Field("requestMsg") String requestMsg);

    /**
     * Each subscription triggers its own POST, so subscribing to this Observable again sends the
     * message a second time.
     */
    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/chat/sendMessage")
    public Observable<ResponseBody> sendMessage(@Field("requestMsg") String requestMsg);
}
