/*
 * Serializable shipment of one order. It holds tracking identity, ship time, products, optional
 * status, refund service and carrier, plus a numeric status code and status texts kept beside
 * packageState.
 */
package com.ixlenor.falibrary.entry.order

import java.io.Serializable

/**
 * @ClassName TiyOrderPackage
 * @Description 订单包裹
 **/
class TiyOrderPackage : Serializable {

    //包裹ID
    var packageId: String = ""

    //物流编码
    var shippingNumber: String = ""

    //发货时间
    var shippingTimeStamp: Long = 0

    //订单编码
    var orderId: String = ""

    //商品
    var packageProducts: MutableList<KOrderProduct> = ArrayList()

    //包裹状态
    var packageState: TiyOrderPackageStatus? = null

    //退款服务
    var packageService: TiyRefundService? = null

    //包裹状态码
    var packageStatus = 0

    //物流商
    var shippingService: ShippingService? = null

    var packageName = ""

    var packageStatusMsg = ""

    var packageStatusName = ""

    /**
     * The carrier's name, code and image URL, reached through the nullable shippingService field.
     */
    class ShippingService : Serializable {
        // 物流商名称
        var name: String = ""

        //物流商编码
        var code: String = ""


        var imgUrl: String = ""

    }

}
