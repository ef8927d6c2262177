package com.ixlenor.falibrary.web.activity;

import okhttp3.i0;

import retrofit2.x.c;
import retrofit2.x.e_2;
import retrofit2.x.o;

import rx.d;

/**
 * Endpoints under others/, although the package is web.activity. Each sends one requestMsg string,
 * and the path decides the endpoint, not the method name.
 */
public interface OthersApi {
    /**
     * The path keeps the safe prefix; the method name mirrors it exactly.
     */
    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/others/safeQueryActivityById")
    d<i0> safeQueryActivityById(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/others/queryCountries")
    public d<i0> queryCountries(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/others/queryStateAndCity")
    public d<i0> queryStateAndCity(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/others/queryHotSearchWords")
    public d<i0> queryHotSearchWords(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/others/safeQueryVerifyCode")
    public d<i0> safeQueryVerifyCode(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/others/safeQueryOSSRole")
    d<i0> safeQueryOSSRole(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/others/queryVersionDetail")
    d<i0> queryVersionDetail(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/others/queryActivities")
    d<i0> queryActivities(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/others/queryInfos")
    d<i0> queryInfos(@c("requestMsg") String requestMsg);
}
