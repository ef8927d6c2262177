/*
 * Sends order requests to the server and hands each listener one parsed response: the three
 * checkout steps, order list and detail, re-adding an order to the cart, delete, cancel, return
 * lookup and submission, address change, PayPal payment, and shipping tracking. Each call is a
 * pair of functions. A Context extension builds the request string from its request object on the
 * computation scheduler. It then calls a send function, which makes a fresh ApiClient, calls the
 * matching service endpoint, parses the body in map and observes on the Android main thread. A
 * failure at either stage becomes a response built with withError(clientCode, ""), and only
 * failures in the send stage also call reportRequestError. WebOrderFacade offers the same calls as
 * plain functions that take the Context as a parameter.
 */
package com.ixlenor.falibrary.web.api

import android.content.Context
import com.ixlenor.falibrary.web.callback.ApiClient
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.callback.DefaultResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.order2.ApproveUrlResponse
import com.ixlenor.falibrary.web.order2.ErrorCodeResponse
import com.ixlenor.falibrary.web.order2.OrderAddressRequest
import com.ixlenor.falibrary.web.order2.OrderPayActualRequest
import com.ixlenor.falibrary.web.order2.OrderProductsResponse
import com.ixlenor.falibrary.web.order2.OrderStatusRequest
import com.ixlenor.falibrary.web.order2.OrderIdRequest
import com.ixlenor.falibrary.web.order2.OrderSubmitRequest
import com.ixlenor.falibrary.web.order2.RefundServiceRequest
import com.ixlenor.falibrary.web.order2.RefundServiceResponse
import com.ixlenor.falibrary.web.order.pay.PlaceOrderResponse
import com.ixlenor.falibrary.web.order3.OrderQuery
import com.ixlenor.falibrary.web.order3.ShipTracking
import com.ixlenor.falibrary.web.order3.ShippingQuery
import com.ixlenor.falibrary.web.order3.TiyOrderQuery
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * The build subscription has no observeOn, so sendPlaceOrderStep1 starts on the computation thread
 * that built the string. The send function then sets its own schedulers. Only a failure while
 * building reaches the error lambda below.
 */
fun Context.webPlaceOrderStep1(request:OrderSubmitRequest,listener:ResultCallback<OrderProductsResponse>){
    // fromCallable defers buildCheckoutRequest until subscribe runs, so an exception thrown while
    // building goes to the error lambda and is not thrown to the caller.
    rx.Observable.fromCallable<String> {request.buildCheckoutRequest(this)}
            .subscribeOn(Schedulers.computation())
            .subscribe({reqestMsg-> sendPlaceOrderStep1(reqestMsg,this,listener) },{
                // No request was sent yet, so a throwaway ApiClient is made only to read its
                // clientCode. reportRequestError is not called, and deliverOnMain is used because
                // this lambda runs on the computation thread.
                deliverOnMain(listener, OrderProductsResponse().withError(ApiClient().clientCode,""))
            })
}

/**
 * Called with the string built in webPlaceOrderStep1. It can also be called directly with a
 * prepared string, because it uses no state shared with the build step.
 */
fun sendPlaceOrderStep1(reqestMsg: String,context: Context,listener:ResultCallback<OrderProductsResponse>){
    // One client per request. The same instance reads the body and supplies clientCode and
    // reportRequestError on failure, so those refer to the client that made this call.
    val client = ApiClient()
    // subscribeOn applies upstream, so the network call, readBody and parseProductsResponse all
    // run on the computation thread. An exception thrown while parsing reaches the error lambda
    // like a network failure.
    client.service.placeOrderStep1(reqestMsg).map{responseBody -> OrderProductsResponse().parseProductsResponse(context, client.readBody(responseBody)) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({result->listener.onResult(result)},{
                // The throwable is not inspected. Network, read and parse failures are all handled
                // the same way: report through the client, then deliver a generic error response.
                throwable->client.reportRequestError(context)
                // This runs after observeOn, so the listener gets the error response on the main
                // thread, with the client's code and an empty message.
                listener.onResult(OrderProductsResponse().withError(client.clientCode,""))
            })
}

/**
 * Step 2 builds its payload with buildShippingRequest from the same OrderSubmitRequest type that
 * step 1 uses.
 */
fun Context.webPlaceOrderStep2(request:OrderSubmitRequest,listener:ResultCallback<PlaceOrderResponse>){
    rx.Observable.fromCallable<String> {request.buildShippingRequest(this)}.subscribeOn(Schedulers.computation()).subscribe({reqestMsg-> sendPlaceOrderStep2(reqestMsg,this,listener) },{
        deliverOnMain(listener, PlaceOrderResponse().withError(ApiClient().clientCode,""))
    })
}

/**
 * Shares the PlaceOrderResponse type with step 3 but calls the placeOrderStep2 endpoint.
 */
fun sendPlaceOrderStep2(reqestMsg: String,context: Context,listener:ResultCallback<PlaceOrderResponse>){
    val client = ApiClient()
    // Each step parses the response with its own response method. Keep each parser
    // paired with its endpoint if steps are moved or reused.
    client.service.placeOrderStep2(reqestMsg).map{responseBody -> PlaceOrderResponse().parseShippingResult(context, client.readBody(responseBody)) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({result->listener.onResult(result)},{
                throwable->client.reportRequestError(context)
                listener.onResult(PlaceOrderResponse().withError(client.clientCode,""))
            })
}

/**
 * Step 3 builds with buildPayRequest. Any order between the steps is left to the callers, because
 * each step stands alone here.
 */
fun Context.webPlaceOrderStep3(request:OrderSubmitRequest,listener:ResultCallback<PlaceOrderResponse>){
    rx.Observable.fromCallable<String> {request.buildPayRequest(this)}.subscribeOn(Schedulers.computation()).subscribe({reqestMsg-> sendPlaceOrderStep3(reqestMsg,this,listener) },{
        deliverOnMain(listener, PlaceOrderResponse().withError(ApiClient().clientCode,""))
    })
}

/**
 * Same response type as step 2. Only the endpoint and parsePayResult tell the two apart.
 */
fun sendPlaceOrderStep3(reqestMsg: String,context: Context,listener:ResultCallback<PlaceOrderResponse>){
    val client = ApiClient()
    client.service.placeOrderStep3(reqestMsg).map{responseBody -> PlaceOrderResponse().parsePayResult(context, client.readBody(responseBody)) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({result->listener.onResult(result)},{
                throwable->client.reportRequestError(context)
                listener.onResult(PlaceOrderResponse().withError(client.clientCode,""))
            })
}

//查询订单列表
fun Context.webQueryOrders(request:OrderQuery,listener:ResultCallback<TiyOrderQuery>){
    // The cast narrows withError's result to the TiyOrderQuery type that the listener takes.
    rx.Observable.fromCallable<String> {request.buildListRequest(this)}.subscribeOn(Schedulers.computation()).subscribe({reqestMsg-> sendQueryOrders(reqestMsg,this,listener) },{
        deliverOnMain(listener, TiyOrderQuery().withError(ApiClient().clientCode,"") as TiyOrderQuery)
    })
}

fun sendQueryOrders(reqestMsg: String,context: Context,listener:ResultCallback<TiyOrderQuery>){
    val client = ApiClient()
    // The list call passes getTypeArray() to the shared factory parser. The detail call passes
    // getTypeObject(). Apart from that argument and the endpoint, the two pipelines are identical.
    client.service.queryOrders(reqestMsg).map{responseBody -> TiyOrderQuery.factory.parse(context, client.readBody(responseBody),TiyOrderQuery.factory.getTypeArray()) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({result->listener.onResult(result)},{
                throwable->client.reportRequestError(context)
                listener.onResult(TiyOrderQuery().withError(client.clientCode,"") as TiyOrderQuery)
            })
}

//根据id查询订单详情
fun Context.webQueryOrderById(request:OrderQuery,listener:ResultCallback<TiyOrderQuery>){
    // Uses the same OrderQuery type as the list call but builds with buildDetailRequest.
    rx.Observable.fromCallable<String> {request.buildDetailRequest(this)}.subscribeOn(Schedulers.computation()).subscribe({reqestMsg-> sendQueryOrderById(reqestMsg,this,listener) },{
        deliverOnMain(listener, TiyOrderQuery().withError(ApiClient().clientCode,"") as TiyOrderQuery)
    })
}

fun sendQueryOrderById(reqestMsg: String,context: Context,listener:ResultCallback<TiyOrderQuery>){
    val client = ApiClient()
    // getTypeObject() here, where the list call uses getTypeArray(). Swapping them would parse a
    // response with the other call's type.
    client.service.queryOrderById(reqestMsg).map{responseBody -> TiyOrderQuery.factory.parse(context, client.readBody(responseBody),TiyOrderQuery.factory.getTypeObject()) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({result->listener.onResult(result)},{
                throwable->client.reportRequestError(context)
                listener.onResult(TiyOrderQuery().withError(client.clientCode,"") as TiyOrderQuery)
            })
}

//原样添加到购物车
fun Context.webOrderAddToCart(request:OrderIdRequest,listener:ResultCallback<BaseResponse<*>>){
    // The listener is typed to BaseResponse<*>, so each response type built in this pair can be
    // delivered to it.
    rx.Observable.fromCallable<String> {request.buildOrderRequest(this)}.subscribeOn(Schedulers.computation()).subscribe({reqestMsg-> sendAddToCart(reqestMsg,this,listener) },{
        deliverOnMain(listener, OrderProductsResponse().withError(ApiClient().clientCode,""))
    })
}

fun sendAddToCart(reqestMsg: String,context: Context,listener:ResultCallback<BaseResponse<*>>){
    val client = ApiClient()
    // The success path parses into DefaultResponse with fromResponse.
    client.service.orderAddToCart(reqestMsg).map{responseBody -> DefaultResponse().fromResponse(context, client.readBody(responseBody)) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({result->listener.onResult(result)},{
                throwable->client.reportRequestError(context)
                listener.onResult(OrderProductsResponse().withError(client.clientCode,""))
            })
}

//删除订单
fun Context.webDeletelOrder(request:OrderStatusRequest,listener:ResultCallback<BaseResponse<*>>){
    // Delete builds with buildOrderIdRequest, where cancel builds with buildUpdateStatusRequest,
    // though both take an OrderStatusRequest.
    rx.Observable.fromCallable<String> {request.buildOrderIdRequest(this)}.subscribeOn(Schedulers.computation()).subscribe({reqestMsg-> sendDeleteOrder(reqestMsg,this,listener) },{
        deliverOnMain(listener, DefaultResponse().withError(ApiClient().clientCode,""))
    })
}

fun sendDeleteOrder(reqestMsg: String,context: Context,listener:ResultCallback<BaseResponse<*>>){
    val client = ApiClient()
    // Same DefaultResponse parsing as add-to-cart and cancel, so the listener gets the same
    // response type for any of them.
    client.service.deleteOrder(reqestMsg).map{responseBody -> DefaultResponse().fromResponse(context, client.readBody(responseBody)) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({result->listener.onResult(result)},{
                throwable->client.reportRequestError(context)
                listener.onResult(DefaultResponse().withError(client.clientCode,""))
            })
}

//取消订单
fun Context.webCancelOrder(request:OrderStatusRequest,listener:ResultCallback<BaseResponse<*>>){
    // Builds with buildUpdateStatusRequest. WebOrderFacade.cancelOrder sends buildOrderIdRequest
    // through the same sendCancelOrder.
    rx.Observable.fromCallable<String> {request.buildUpdateStatusRequest(this)}.subscribeOn(Schedulers.computation()).subscribe({reqestMsg-> sendCancelOrder(reqestMsg,this,listener) },{
        deliverOnMain(listener, DefaultResponse().withError(ApiClient().clientCode,""))
    })
}

fun sendCancelOrder(reqestMsg: String,context: Context,listener:ResultCallback<BaseResponse<*>>){
    val client = ApiClient()
    // This endpoint is reached with two payload shapes, from webCancelOrder and from
    // WebOrderFacade.cancelOrder. Whatever is built here must suit both.
    client.service.cancelOrder(reqestMsg).map{responseBody -> DefaultResponse().fromResponse(context, client.readBody(responseBody)) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({result->listener.onResult(result)},{
                throwable->client.reportRequestError(context)
                listener.onResult(DefaultResponse().withError(client.clientCode,""))
            })
}

//查询退货单
fun Context.webQueryOrderReturn(request:RefundServiceRequest,listener:ResultCallback<RefundServiceResponse>){
    // The query uses buildRefundIdRequest, and submission uses buildRefundRequest on the same
    // RefundServiceRequest type.
    rx.Observable.fromCallable<String> {request.buildRefundIdRequest(this)}.subscribeOn(Schedulers.computation())
            .subscribe({reqestMsg->  sendQueryOrderReturn(reqestMsg, this, listener)},{
                deliverOnMain(listener, RefundServiceResponse().withError(ApiClient().clientCode,""))
            })
}

fun sendQueryOrderReturn(reqestMsg: String,context: Context,listener:ResultCallback<RefundServiceResponse>){
    val client = ApiClient()
    // parseRefundService fills a fresh RefundServiceResponse from the body text that readBody
    // returns.
    client.service.queryOrderReturn(reqestMsg).map{ responseBody -> RefundServiceResponse().parseRefundService(context, client.readBody(responseBody))
    }.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Action1{result->listener.onResult(result)},
            {
                // The trailing semicolon has no effect. The error path matches the other calls.
                throwable->client.reportRequestError(context);
                listener.onResult(RefundServiceResponse().withError(client.clientCode,""))
            })
}

//提交退货单
fun Context.webAddOrderReturn(request:RefundServiceRequest,listener:ResultCallback<BaseResponse<*>>){
    // Submitting a return builds the full buildRefundRequest payload from the same request object
    // that the query uses.
    rx.Observable.fromCallable<String> {request.buildRefundRequest(this)}.subscribeOn(Schedulers.computation())
            .subscribe({reqestMsg->  sendAddOrderReturn(reqestMsg, this, listener)},{
                deliverOnMain(listener, DefaultResponse().withError(ApiClient().clientCode,""))
            })
}

fun sendAddOrderReturn(reqestMsg: String,context: Context,listener:ResultCallback<BaseResponse<*>>){
    val client = ApiClient()
    // The submission result parses into DefaultResponse, unlike the query, which parses into
    // RefundServiceResponse.
    client.service.addOrderReturn(reqestMsg).map{ responseBody -> DefaultResponse().fromResponse(context, client.readBody(responseBody))
    }.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Action1{result->listener.onResult(result)},
            {
                throwable->client.reportRequestError(context);
                listener.onResult(DefaultResponse().withError(client.clientCode,""))
            })
}


//修改收货地址
fun Context.placeOrderModifyAddress(request:OrderAddressRequest, listener:ResultCallback<ErrorCodeResponse>){
    // The address change takes an ErrorCodeResponse, so success and failure arrive as the same
    // type.
    rx.Observable.fromCallable<String> {request.buildAddressRequest(this)}.subscribeOn(Schedulers.computation()).subscribe({reqestMsg-> sendModifyAddress(reqestMsg,this,listener) },{
        deliverOnMain(listener, ErrorCodeResponse().withError(ApiClient().clientCode,""))
    })
}

fun sendModifyAddress(reqestMsg: String,context: Context,listener:ResultCallback<ErrorCodeResponse>){
    val client = ApiClient()
    // parseErrorCode reads the body into a fresh ErrorCodeResponse.
    client.service.modifyAddress(reqestMsg).map{responseBody -> ErrorCodeResponse().parseErrorCode(context, client.readBody(responseBody)) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({result->listener.onResult(result)},{
                throwable->client.reportRequestError(context)
                listener.onResult(ErrorCodeResponse().withError(client.clientCode,""))
            })
}

//paypal支付
fun Context.createPayPalPayment(request:OrderPayActualRequest,listener:ResultCallback<ApproveUrlResponse>){
    // Builds with buildPayActualRequest. WebOrderFacade exposes this pair as updatePaypalAmount.
    rx.Observable.fromCallable<String> {request.buildPayActualRequest(this)}.subscribeOn(Schedulers.computation())
            .subscribe({reqestMsg-> sendPayPalPayment(reqestMsg,this, listener)},{
                deliverOnMain(listener, ApproveUrlResponse().withError(ApiClient().clientCode,""))
            })
}

fun sendPayPalPayment(reqestMsg: String,context: Context,listener:ResultCallback<ApproveUrlResponse>){
    val client = ApiClient()
    // The success path parses the body with parseApproveUrl into an ApproveUrlResponse.
    client.service.createPayPalPayment(reqestMsg).map{ responseBody -> ApproveUrlResponse().parseApproveUrl(context, client.readBody(responseBody))
    }.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Action1{
                result->listener.onResult(result)},{
                throwable->
                client.reportRequestError(context)
                // As in every send function, a failed PayPal call delivers an ApproveUrlResponse
                // carrying clientCode.
                listener.onResult(ApproveUrlResponse().withError(client.clientCode,""))
            })
}

//物流查询
fun Context.webOrderQueryShippingInfo(request:ShippingQuery,listener:ResultCallback<ShipTracking>){
    // Tracking builds with buildTrackingRequest from a ShippingQuery.
    rx.Observable.fromCallable<String> {request.buildTrackingRequest(this)}.subscribeOn(Schedulers.computation())
            .subscribe({reqestMsg-> sendQueryShippingInfo(reqestMsg,this, listener)},{
                deliverOnMain(listener, ShipTracking().withError(ApiClient().clientCode,""))
            })
}

fun sendQueryShippingInfo(reqestMsg: String,context: Context,listener:ResultCallback<ShipTracking>){
    val client = ApiClient()
    // ShipTracking is parsed through factory.create, not factory.parse with a type argument as
    // TiyOrderQuery is.
    client.service.queryShippingInfo(reqestMsg)
            .map{ responseBody -> ShipTracking.factory.create(context, client.readBody(responseBody))}
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Action1{result->listener.onResult(result)},
            {
                throwable->client.reportRequestError(context)
                listener.onResult(ShipTracking().withError(client.clientCode,""))
            })
}

/**
 * The order calls under the names the screens use.
 */
object WebOrderFacade {
    /**
     * Each member passes ctx as the receiver of the extension with the same behaviour, so
     * scheduling and error handling are unchanged.
     */
    fun webPlaceOrderStep1(ctx: Context, request: OrderSubmitRequest, listener: ResultCallback<OrderProductsResponse>) = ctx.webPlaceOrderStep1(request, listener)
    fun placeOrderStep2(ctx: Context, request: OrderSubmitRequest, listener: ResultCallback<PlaceOrderResponse>) = ctx.webPlaceOrderStep2(request, listener)
    fun placeOrderStep3(ctx: Context, request: OrderSubmitRequest, listener: ResultCallback<PlaceOrderResponse>) = ctx.webPlaceOrderStep3(request, listener)
    fun webQueryOrders(ctx: Context, request: OrderQuery, listener: ResultCallback<TiyOrderQuery>) = ctx.webQueryOrders(request, listener)
    fun webQueryOrderById(ctx: Context, request: OrderQuery, listener: ResultCallback<TiyOrderQuery>) = ctx.webQueryOrderById(request, listener)
    /**
     * Same call as webQueryOrderById. Both names exist, and a change to one must suit callers of
     * the other.
     */
    fun queryOrderById(ctx: Context, request: OrderQuery, listener: ResultCallback<TiyOrderQuery>) = ctx.webQueryOrderById(request, listener)
    fun webOrderAddToCart(ctx: Context, request: OrderIdRequest, listener: ResultCallback<BaseResponse<*>>) = ctx.webOrderAddToCart(request, listener)
    /**
     * Maps the screen name webDeleteOrder to the extension spelled webDeletelOrder.
     */
    fun webDeleteOrder(ctx: Context, request: OrderStatusRequest, listener: ResultCallback<BaseResponse<*>>) = ctx.webDeletelOrder(request, listener)
    fun webCancelOrder(ctx: Context, request: OrderStatusRequest, listener: ResultCallback<BaseResponse<*>>) = ctx.webCancelOrder(request, listener)
    /** The checkout's cancel of its new order: only the order id is set, so the order-id payload is sent. */
    fun cancelOrder(ctx: Context, request: OrderStatusRequest, listener: ResultCallback<BaseResponse<*>>) {
        // Inlines the build step, not an extension call. It differs from webCancelOrder only in
        // the builder. A build failure is delivered without reportRequestError, as in the
        // extensions.
        rx.Observable.fromCallable<String> { request.buildOrderIdRequest(ctx) }.subscribeOn(Schedulers.computation()).subscribe({ sendCancelOrder(it, ctx, listener) }, {
            deliverOnMain(listener, DefaultResponse().withError(ApiClient().clientCode,""))
        })
    }
    fun webQueryOrderReturn(ctx: Context, request: RefundServiceRequest, listener: ResultCallback<RefundServiceResponse>) = ctx.webQueryOrderReturn(request, listener)
    fun webAddOrderReturn(ctx: Context, request: RefundServiceRequest, listener: ResultCallback<BaseResponse<*>>) = ctx.webAddOrderReturn(request, listener)
    fun placeOrderModifyAddress(ctx: Context, request: OrderAddressRequest, listener: ResultCallback<ErrorCodeResponse>) = ctx.placeOrderModifyAddress(request, listener)
    /**
     * The screen name updatePaypalAmount runs the same createPayPalPayment request and
     * ApproveUrlResponse parsing.
     */
    fun updatePaypalAmount(ctx: Context, request: OrderPayActualRequest, listener: ResultCallback<ApproveUrlResponse>) = ctx.createPayPalPayment(request, listener)
    fun webOrderQueryShippingInfo(ctx: Context, request: ShippingQuery, listener: ResultCallback<ShipTracking>) = ctx.webOrderQueryShippingInfo(request, listener)
}
