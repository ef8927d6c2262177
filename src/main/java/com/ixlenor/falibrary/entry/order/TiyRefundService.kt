/*
 * Describes one refund request for an order and package: its id, creation and customer-service
 * response timestamps, and the response message. It holds the refunded products, each with its own
 * refund lines, and a received status decoded from an integer code.
 */
package com.ixlenor.falibrary.entry.order

import java.io.Serializable

class TiyRefundService : Serializable {
    enum class Status(var code:Int) {
        StatusUnReceived(100),    //未申请
        StatusReceived(101);      //已申请

        companion object {
            /**
             * Keeps the last value whose code matches. Any other code, e.g. 0, falls back to
             * StatusUnReceived, so unknown codes read as not yet applied.
             */
            fun fromCode(code:Int):Status {
                var ret = Status.StatusUnReceived
                values().forEach {
                    if (it.code == code) {
                        ret = it
                    }
                }

                return ret
            }
        }
    }

    var id:String = ""              // 退货单号
    var orderId:String = ""         // 订单
    var packageId:String = ""       // 包裹单号
    var responseTimeStamp:Long = 0  // 客服响应时间
    var createTimeStamp:Long = 0
    var refundItems:MutableList<TiyRefundProduct> = arrayListOf() // 退货商品列表
    var responseMsg:String = ""                                   // 客服消息
    var receiveStatus:Status = Status.StatusUnReceived  //是否已经处理
}
