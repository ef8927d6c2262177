/*
 * Holds one refund line of an order: its id, reason code and text, attached image strings,
 * requested quantity, refund amount, selection flag and a status decoded from an integer code with
 * a status message. It points to its order item by id and, when filled in, by the item object
 * itself.
 */
package com.ixlenor.falibrary.entry.order

import java.io.Serializable

/**
 * 退货单元
 */
class TiyRefundItem: KOrderItem(), Serializable {

    enum class Status(var code:Int) {
        StatusUnKnown(100),
        StatusAccepted(110),
        statusRejected(111);

        companion object {
            /**
             * Scans every value and keeps the last one whose code matches. Any code with no match,
             * e.g. fromCode(999), returns StatusUnKnown, so unknown codes never throw.
             */
            fun fromCode(code:Int):Status {
                var ret = StatusUnKnown
                values().forEach {
                    if (it.code == code) {
                        ret = it
                    }
                }

                return ret
            }
        }
    }

    var id:String = "" // 退货单ID
    var reasonCode = 0 // 退货原因码
    var reason = ""  // 退货原因
    var attachs: List<String> = emptyList() // 退货图片
    var status = Status.StatusUnKnown  // 当前退货单元状态
    var orderItemId = "" // 订单中对应的item id
    var orderItem:KOrderProductItem? = null // 订单中对应的item
    var qty = 0 // 申请退货数量
    var refundAmount = 0.0
    var isChoosed:Boolean = false
    var statusMsg = ""  // 当前退货单元状态描述
}
