package com.ixlenor.falibrary.web

import app.ErrorMessages

/**
 * code is the number getErrorMessageByCode matches against. msg is the Int constant from ErrorMessages
 * returned for it.
 */
enum class ErrorCode(val code: Int, val msg : Int) {

    //GLOBAL
    BASE_SERVER_ERROR(500, ErrorMessages.BASE_SERVER_ERROR),
    NOT_FOUND_PROPERTY(501, ErrorMessages.NOT_FOUND_PROPERTY),


    //注册相关
    DUPLICATE_MOBILE_ERROR(502, ErrorMessages.DUPLICATE_MOBILE_ERROR),  //手机号重复
    ERROR_MOBILE_OR_PASSWORD(503, ErrorMessages.ERROR_MOBILE_OR_PASSWORD),  //手机号或者密码错误
    EMPTY_MOBILE_OR_PASSWORD(504, ErrorMessages.EMPTY_MOBILE_OR_PASSWORD),  //手机号或者密码为空

    //第三方登陆
    ERROR_THIRD_PARTY_LOGIN(505, ErrorMessages.ERROR_THIRD_PARTY_LOGIN),  //第三方登陆失败
    EMPTY_THIRD_PARTY_ACCOUNT(506, ErrorMessages.EMPTY_THIRD_PARTY_ACCOUNT),  //第三方账号不能为空

    //昵称
    EMPTY_NECKNAME(507, ErrorMessages.EMPTY_NECKNAME),  //昵称为空
    DUPLICATE_NECKNAME(508, ErrorMessages.DUPLICATE_NECKNAME),  //昵称重复

    //登陆
    LOCKED_USER(509, ErrorMessages.LOCKED_USER),  //账号被锁
    ERROR_PASSWORD(510, ErrorMessages.ERROR_PASSWORD),  //密码错误

    //验证
    ERROR_VERIFY_CODE(511, ErrorMessages.ERROR_VERIFY_CODE),  //验证码错误
    NOT_SAME_DEVICE(512, ErrorMessages.NOT_SAME_DEVICE),  //不同设备验证

    //验证
    VERIFY_CODE_TIMEOUT(513, ErrorMessages.VERIFY_CODE_TIMEOUT),  //请获取验证码
    NO_REGISTERED_MOBILE(514, ErrorMessages.NO_REGISTERED_MOBILE),  //手机号未注册

    //未登陆
    NOT_LOGIN_USER(515, ErrorMessages.NOT_LOGIN_USER),  //用户未登陆

    //用户禁言
    SILENCEED_USER(516, ErrorMessages.SILENCEED_USER),  //用户禁言

    //下单pay60x,pay61x,pay62x
    PAYMENT_ERROR(600, ErrorMessages.PAYMENT_ERROR),  //支付错误
    /**
     * Payment codes follow the pay60x/61x/62x note. 61x are failed or refused payments, 620 is a
     * void error and 630 is a refund error.
     */
    PAYMENT_FAILED(610, ErrorMessages.PAYMENT_FAILED),  //支付失败
    PAYMENT_GATEWAY_REJECT(611, ErrorMessages.PAYMENT_GATEWAY_REJECT),  //支付网关拒绝请求
    PAYMENT_PROCESSOR_DECLINED(612, ErrorMessages.PAYMENT_PROCESSOR_DECLINED),  //支付处理器不接受授权
    PAYMENT_VOID_ERROR(620, ErrorMessages.PAYMENT_VOID_ERROR),  //作废支付异常
    PAYMENT_REFUND_ERROR(630, ErrorMessages.PAYMENT_REFUND_ERROR),  //退款支付异常

    /**
     * 640 to 646 share the 64x range for stock, order, comment and discount checks.
     */
    STOCK_LESS(640, ErrorMessages.STOCK_LESS),  //产品货存不足
    DUPLICATE_COMMENT(641, ErrorMessages.DUPLICATE_COMMENT),  //重复评论
    NONE_UNPAID_ORDER(642, ErrorMessages.NONE_UNPAID_ORDER),  //没有可支付的订单

    NONE_PAID_ORDER(643, ErrorMessages.NONE_PAID_ORDER),  //没有支付的成功的订单
    ORDER_PAYMENT_AMOUNT_ERROR(644, ErrorMessages.ORDER_PAYMENT_AMOUNT_ERROR),  //支付金额异常

    DISCOUNT_ERROR(645, ErrorMessages.DISCOUNT_ERROR),  //优惠券不可用
    FIRST_ORDER_ERROR(646, ErrorMessages.FIRST_ORDER_ERROR),  //首单不可下多单

    //UI
    CHECK_PLACE_ORDER(100, ErrorMessages.CHECK_PLACE_ORDER),  //检测下单信息有误，请刷新数据
    /**
     * The UI group mixes 100 with 650. Codes need only be unique, because lookup stops at the
     * first match.
     */
    USER_SESSION_INVALID(650, ErrorMessages.USER_SESSION_INVALID),  //登录失效，请重新登录

    //tracking
    TRACKING_ERROR(660, ErrorMessages.TRACKING_ERROR),  //物流跟踪失败
    ORDERSTATE_ERROR(670, ErrorMessages.ORDERSTATE_ERROR);  //获取订单状态列表失败


    companion object {
        /**
         * Linear scan over all entries. An unknown code falls back to ErrorMessages.DEFAULT_ERROR.
         */
        fun getErrorMessageByCode(errorCode: Int): Int {
            var msg = ErrorMessages.DEFAULT_ERROR
            for (mEnum in ErrorCode.values()) {
                if (mEnum.code == errorCode) {
                    msg = mEnum.msg
                    break
                }
            }
            return msg
        }
    }
}
