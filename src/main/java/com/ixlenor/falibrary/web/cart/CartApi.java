package com.ixlenor.falibrary.web.cart;

import okhttp3.ResponseBody;

import retrofit2.x.c;
import retrofit2.x.e_2;
import retrofit2.x.o;

import rx.d;

/**
 * Every call takes one requestMsg string and yields the raw ResponseBody, leaving parsing to the
 * caller.
 */
public interface CartApi {

    @o("https://api.store.example/wholeSaleApi/mobile/cartV35/addToCart")
    @e_2
    d<ResponseBody> addToCart(@c("requestMsg") String requestMsg);

    @o("https://api.store.example/wholeSaleApi/mobile/cartV35/safeDeleteCartItems")
    @e_2
    d<ResponseBody> deleteCartItems(@c("requestMsg") String requestMsg);

    @o("https://api.store.example/wholeSaleApi/mobile/cartV35/safeQueryCartItems")
    @e_2
    d<ResponseBody> queryCartItems(@c("requestMsg") String requestMsg);

    @o("https://api.store.example/wholeSaleApi/mobile/cartV35/safeUpdateCartItemNumber")
    @e_2
    d<ResponseBody> updateCartItemNumber(@c("requestMsg") String requestMsg);

}
