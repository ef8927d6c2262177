package com.ixlenor.falibrary.web.chat;

import okhttp3.i0;

import retrofit2.x.c;
import retrofit2.x.e_2;
import retrofit2.x.o;

import rx.d;

/**
 * Chat endpoints. Each method posts one string under the name requestMsg to the absolute URL in
 * its annotation.
 */
public interface ChatApi {
    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/chat/queryUnreadTotal")
    public d<i0> queryUnreadTotal(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/chat/cleanUnreadMessages")
    public d<i0> cleanUnreadMessages(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/chat/queryMessages")
    public d<i0> queryMessages(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/chat/sendMessage")
    public d<i0> sendMessage(@c("requestMsg") String requestMsg);
}
