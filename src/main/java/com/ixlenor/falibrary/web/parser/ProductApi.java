package com.ixlenor.falibrary.web.parser;

import okhttp3.i0;

import retrofit2.x.c;
import retrofit2.x.e_2;
import retrofit2.x.o;

import rx.d;

/**
 * Product endpoints under productV35. Each sends a single requestMsg string, and the annotation
 * path, not the method name, picks the endpoint.
 */
public interface ProductApi {
    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/productV35/searchProducts")
    public d<i0> searchProducts(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/productV35/queryCategoryInfoWithFacets")
    public d<i0> queryCategoryInfoWithFacets(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/productV35/safeQueryById")
    public d<i0> safeQueryById(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/productV35/queryAllCategories")
    public d<i0> queryAllCategories(@c("requestMsg") String requestMsg);
}
