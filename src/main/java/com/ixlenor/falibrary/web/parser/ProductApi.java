/*
 * Declares the Retrofit endpoints for products under the productV35 path: searching, category info
 * with facets, fetching by id and listing all categories. Each method posts a single form-encoded
 * requestMsg field and returns the raw ResponseBody as an Observable.
 */
package com.ixlenor.falibrary.web.parser;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ProductApi {
    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/productV35/searchProducts")
    public Observable<ResponseBody> searchProducts(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/productV35/queryCategoryInfoWithFacets")
    public Observable<ResponseBody> queryProductInfo(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/productV35/safeQueryById")
    public Observable<ResponseBody> queryProductById(@Field("requestMsg") String requestMsg);

    /**
     * query fetches the full category list from the queryAllCategories path.
     */
    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/productV35/queryAllCategories")
    public Observable<ResponseBody> query(@Field("requestMsg") String requestMsg);
}
