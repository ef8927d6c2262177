package com.ixlenor.falibrary.web.order;

import okhttp3.i0;

import retrofit2.x.c;
import retrofit2.x.e_2;
import retrofit2.x.o;

import rx.d;

/**
 * Order endpoints under orderV35. Every method takes its whole request as a single requestMsg
 * string, and the annotation path decides the endpoint.
 */
public interface OrderApi {
    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/orderV35/addToCart")
    d<i0> addToCart(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/orderV35/placeOrderStep1")
    d<i0> placeOrderStep1(@c("requestMsg") String requestMsg);

    /**
     * Interface methods are public either way, so the modifier here changes nothing next to the
     * methods without it.
     */
    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/orderV35/queryOrders")
    public d<i0> queryOrders(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/orderV35/queryOrderById")
    public d<i0> queryOrderById(@c("requestMsg") String requestMsg);

    /**
     * The path ends in placeOrderStep2_1, not placeOrderStep2, so renaming this method leaves the
     * endpoint unchanged.
     */
    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/orderV35/placeOrderStep2_1")
    d<i0> placeOrderStep2(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/orderV35/placeOrderStep3")
    d<i0> placeOrderStep3(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/orderV35/queryShippingInfo")
    d<i0> queryShippingInfo(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/orderV35/deleteOrderById")
    d<i0> deleteOrderById(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/orderV35/addRefundService")
    d<i0> addRefundService(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/orderV35/modifyOrderAddress")
    d<i0> modifyOrderAddress(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/orderV35/cancelOrder")
    d<i0> cancelOrder(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/orderV35/queryRefundService")
    d<i0> queryRefundService(@c("requestMsg") String requestMsg);

    @e_2
    @o("https://api.shop.example/wholeSaleApi/mobile/orderV35/createPaypalPayment")
    d<i0> createPaypalPayment(@c("requestMsg") String requestMsg);
}
