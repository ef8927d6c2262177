package com.ixlenor.falibrary.entry.order

import java.io.Serializable

/**
 * @ClassName TiyOrderStatus
 * @Description 订单状态
 **/
class TiyOrderStatus : Serializable {

    //状态码
    var statusCode = 1

    //状态名称
    var statusName = ""

    //状态描述
    var statusMsg = ""

    //是否显示支付按钮
    var showPay = false

    //是否显示取消按钮
    var showCancel = false

    //是否显示删除按钮
    var showDelete = false
}
