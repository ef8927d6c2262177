package com.ixlenor.falibrary.entry.order

import java.io.Serializable

/**
 * @ClassName TiyOrderPackageStatus
 * @Description 订单包裹状态
 **/
class TiyOrderPackageStatus : Serializable {
    //状态码
    var statusCode = 1

    //状态名称
    var statusName = ""

    //状态描述
    var statusDesc = ""

    //是否显示退款按钮
    var showRefund = false


}
