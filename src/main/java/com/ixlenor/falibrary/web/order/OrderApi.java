/*
 * Declares the Retrofit endpoints for orders under the orderV35 path. They cover adding to the
 * cart, the three place-order steps, querying, deleting and cancelling orders, changing the
 * address, refund services, shipping info and creating a PayPal payment. Each method posts one
 * form-encoded field, requestMsg, which holds a request string built elsewhere. It returns the raw
 * ResponseBody as an RxJava Observable for the caller to parse, and the request goes out only when
 * that Observable is subscribed.
 */
package com.ixlenor.falibrary.web.order;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface OrderApi {
    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/orderV35/addToCart")
    Observable<ResponseBody> orderAddToCart(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/orderV35/placeOrderStep1")
    Observable<ResponseBody> placeOrderStep1(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/orderV35/queryOrders")
    public Observable<ResponseBody> queryOrders(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/orderV35/queryOrderById")
    public Observable<ResponseBody> queryOrderById(@Field("requestMsg") String requestMsg);

    /**
     * placeOrderStep2 posts to the placeOrderStep2_1 path, so the method name and the server path
     * differ.
     */
    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/orderV35/placeOrderStep2_1")
    Observable<ResponseBody> placeOrderStep2(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/orderV35/placeOrderStep3")
    Observable<ResponseBody> placeOrderStep3(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/orderV35/queryShippingInfo")
    Observable<ResponseBody> queryShippingInfo(@Field("requestMsg") String requestMsg);

    /**
     * deleteOrder targets the deleteOrderById path, and the order id has to travel inside
     * requestMsg because there is no separate form field.
     */
    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/orderV35/deleteOrderById")
    Observable<ResponseBody> deleteOrder(@Field("requestMsg") String requestMsg);

    /**
     * addOrderReturn and queryOrderReturn map to the addRefundService and queryRefundService
     * paths, so the Java names say return where the server paths say refund.
     */
    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/orderV35/addRefundService")
    Observable<ResponseBody> addOrderReturn(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/orderV35/modifyOrderAddress")
    Observable<ResponseBody> modifyAddress(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/orderV35/cancelOrder")
    Observable<ResponseBody> cancelOrder(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/orderV35/queryRefundService")
    Observable<ResponseBody> queryOrderReturn(@Field("requestMsg") String requestMsg);

    @FormUrlEncoded
    @POST("https://api.shop.example/wholeSaleApi/mobile/orderV35/createPaypalPayment")
    Observable<ResponseBody> createPayPalPayment(@Field("requestMsg") String requestMsg);
}
