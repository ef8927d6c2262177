/*
 * Serializable order record holding status, timestamps, amounts, payment details, address, coupon
 * and packages, where each package holds its own products. orderPayWay defaults to Braintree.
 * OrderPayWay pairs numeric payment codes with display tips, and fromCode turns a code back into
 * an entry.
 */
package com.ixlenor.falibrary.entry.order

import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.entry.user.UserAddress
import java.io.Serializable

/**
 * @ClassName TiyOrder
 * @Description 订单
 **/
class TiyOrder : Serializable {


    //订单ID
    var orderId: String = ""

    //订单状态
    var orderState: TiyOrderStatus? = null

    //订单创建时间
    var orderCreateTimeStamp: Long = 0

    // 订单重量
    var orderTotalWeight = 0

    //订单运费
    var orderShippingFee = 0.0

    // 订单满减
    var orderFullCut = 0.0

    // 是否可以配置paypal地址
    var enablePaypalAddress = false

    var hasServiceRequest = false

    //实付款
    var orderPayActual = 0.0

    //应付款
    var orderPayShould = 0.0

    //支付流水号
    var orderPaySerialNumber = ""

    var businessName = ""

    //支付时间
    var orderPayTimeStamp: Long = 0

    //运费发票
    var logisticsInvoiceType = 0

    /**
     * Starts empty and mutable; each package carries its own products and status.
     */
    var orderPackages :MutableList<TiyOrderPackage> = ArrayList()

    //支付账户
    var orderPayAccount = ""

    //发票金额
    var logisticsInvoiceAmount = ""

    //支付方式
    var orderPayWay = OrderPayWay.OrderPayWayBraintree

    // 缺货处理设置
    var shorageHandlerType=0

    //商品订单收货地址
    var address :UserAddress? = null

    //商品订单发票税号
    var taxNumber :String = ""

    //商品订单备注
    var extraInfo = ""

    //重要提示
    var importantNote:String = ""

    //商品订单优惠券信息
    var coupon :KCoupon? = null

    /**
     * Every code is distinct, while two tips both read "PayPal", so the code, not the tip,
     * identifies an entry.
     */
    enum class OrderPayWay(var code: Int, var tip: String) {
        OrderPayWayBraintree(110, "Braintree"),

        OrderPayWayStripe(112, "Credit Card"),

        OrderPayWayBraintreePapal(210, "PayPal"),

        OrderPayWayPapal(220, "PayPal"),

        OrderPayWayApple(230, "Apple Pay");

        companion object {
            // 按编码查找支付方式，未匹配时默认 Braintree
            fun fromCode(payWay: Int): OrderPayWay {
                // Starting at Braintree means an unknown code, e.g. 999, returns
                // OrderPayWayBraintree instead of failing.
                var way = OrderPayWayBraintree;
                // The loop scans every entry without stopping; because codes are unique, the last
                // match is the only match, e.g. 220 gives OrderPayWayPapal.
                values().forEach {
                    if (it.code == payWay) way = it
                }
                return way
            }

        }
    }


}
