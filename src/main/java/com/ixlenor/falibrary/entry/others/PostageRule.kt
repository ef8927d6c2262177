/*
 * Holds a postage rule's weight bands, fees and destination, and computes a shipping fee from a
 * total weight. firstFee covers weight up to firstWeight, and each started band of periodWeight
 * beyond it adds periodPrice. The sum is rounded half-up to two decimals by doubleScale.
 */
package com.ixlenor.falibrary.entry.others

import java.io.Serializable
import java.math.BigDecimal

data class PostageRule (
    var postageRuleId: String = "",
    var firstWeight: Int = 0,   // Int  重量从这里开始算是第一段
    var firstFee: Double = 0.toDouble(),
    var periodWeight: Int = 0,  //重量分段
    var periodPrice: Double = 0.toDouble(), // 运费段数每多1g增加的运费
    var feeLevel: Int = 0,
    var maxWeight: Int = 0,
    var name: String = "",
    var shippingInfoId: String = "",

    var itemShippingFee:Double = 0.0,    //一级运费
    var itemShippingTotalPayMoney:Double = 0.0, //二级运费

    var country:String = "",
    var service:String = ""

) : Serializable {
    /**
     * Builds the BigDecimal from the double's exact binary value before rounding half-up to bit
     * places. Zero returns early.
     */
    fun doubleScale(value:Double, bit: Int):Double {
        if (value == 0.0) {
            return 0.0
        }

        val bd = BigDecimal(value)
        val ret = bd.setScale(bit, BigDecimal.ROUND_HALF_UP)
        return ret.toDouble()
    }

    /**
     * Example: firstWeight 500, firstFee 10.0, periodWeight 100, periodPrice 2.0 and totalWeight
     * 750 give ceil(250/100)=3 bands, so the fee is 16.0. A weight of 450 gives ceil(-0.5)=0
     * bands, so only firstFee is charged.
     */
    fun getShippingFee(totalWeight: Int):Double {
        var fee = 0.0
        val minRate = firstFee
        //计算如果每多1g的增收费用
        val afterParts = Math.ceil((totalWeight - firstWeight).toDouble() / periodWeight).toInt().coerceAtLeast(0)
        // 获得应付的运费
        fee = minRate + afterParts * periodPrice

        return doubleScale(fee, 2)
    }
}
