/*
 * Holds one coupon and works out how much it takes off a given order amount. computeCutAmount
 * stores that saving in cutAmount, which isAllowChoose and compareTo then read, so it must run
 * first. Validity is checked against the current clock. compareTo sorts coupons by saving, largest
 * first. Each nested enum maps integer codes to values and uses a default for unknown codes.
 */
package com.ixlenor.falibrary.entry.coupons

import com.ixlenor.falibrary.utils.NumberUtils
import java.io.Serializable
import java.util.Date

open class KCoupon : Serializable, Comparable<KCoupon> {

    enum class DiscountType(var code : Int) {
        TypeDeduction (100),
        TypeDiscount (200);

        companion object {
            fun fromCode(code: Int): DiscountType {
                return when (code) {
                    100 -> TypeDeduction
                    200 -> TypeDiscount
                    else -> TypeDeduction
                }
            }
        }
    }

    enum class FitScope (var code : Int) {
        ScopeForAllProduct(100);

        companion object {
            fun fromCode(code: Int) : FitScope {
                return when (code) {
                    100 -> ScopeForAllProduct
                    else -> ScopeForAllProduct
                }
            }
        }
    }

    enum class ActiveType (var code : Int) {
        ActiveFromCreate(100),
        ActiveFromReceived(200);

        companion object {
            fun fromCode(code: Int) : ActiveType {
                return when (code) {
                    100 -> ActiveFromCreate
                    200 -> ActiveFromReceived
                    else -> ActiveFromCreate
                }
            }
        }
    }

    var id : String = ""
    var ownId : String = ""
    var discountType: DiscountType = DiscountType.TypeDeduction
    var fitScope: FitScope = FitScope.ScopeForAllProduct
    var ownType: ActiveType = ActiveType.ActiveFromCreate
    /**
     * For TypeDeduction this is the money taken off. For TypeDiscount it is the share of the price
     * the buyer still pays, so 0.8 means 20 percent off.
     */
    var amount = 0.0
    var minAmount = 0.0
    var senderUserName: String = ""
    var periodTimeStamp: Long = 0

    /**
     * Result of the last computeCutAmount call, and 0.0 until that runs.
     */
    var cutAmount = 0.0
    // 拥有的时间
    var ownTimeStamp: Long = 0
    var senderTimeStamp: Long = 0
    // 使用生效的时间
    var startTimeStamp: Long = 0
    /**
     * With the default of 0, isExpired returns true, so a coupon counts as expired until this is
     * set.
     */
    var expiredTimeStamp : Long = 0
    var used: Boolean = false
    var allowChoose: Boolean = false
    var usedTimeStamp: Long = 0
    // 过期状态不准
    var expired : Boolean = false
    var future : Boolean = false
    var start : Boolean = false
    var usedOrderId: String = ""
    /**
     * The getter ignores the stored field and builds the label from discountType. A deduction of
     * 5.0 reads "US$5.0".
     */
    var amountTitle: String = ""
    get() {
        return when (discountType) {
            DiscountType.TypeDeduction -> "US$" + amount

            DiscountType.TypeDiscount -> (NumberUtils.subtract(1.0, amount) * 100).toString() + "%"
        }
    }
    set(value) {
        field = value
    }

    fun computeCutAmount(amount: Double) {
        // Cleared first, so a coupon that no longer qualifies, or an order below minAmount, gets
        // 0.0 rather than an older result.
        this.cutAmount = 0.0
        if (isUsed() || !isStart() || isExpired()) {
            this.cutAmount = 0.0
        } else {
            if (amount >= minAmount) {
                when (discountType) {
                    DiscountType.TypeDeduction -> {
                        this.cutAmount = amount
                        // Caps the cut at the order amount. A 10.0 coupon cuts 8.0 from an 8.0
                        // order and 10.0 from a 50.0 order.
                        if (this.amount <= amount) {
                            this.cutAmount = this.amount
                        }
                    }
                    DiscountType.TypeDiscount -> {
                        this.cutAmount = amount
                        this.cutAmount = discountAmount(amount)
                    }
                }
            }
        }
    }

    /**
     * The saving is the order amount times one minus the rate, rounded to two places. For example,
     * 50.0 at rate 0.8 gives 10.0.
     */
    fun discountAmount(amount: Double) : Double {

        var cutAmount = 0.0
        val afterCount = 1.0
        cutAmount = NumberUtils.multiply(
                amount,
                NumberUtils.subtract(afterCount,this.amount))
        cutAmount = NumberUtils.round(cutAmount, 2)
        return cutAmount
    }

    fun isAllowChoose() : Boolean {
        return cutAmount > 0
    }

    fun isExpired() : Boolean {
        return Date().time > expiredTimeStamp
    }

    fun isUsed() : Boolean {
        return used
    }

    /**
     * Both checks use strict comparisons, so at exactly startTimeStamp neither is true and
     * computeCutAmount grants nothing.
     */
    fun isFuture() : Boolean {
        return Date().time < startTimeStamp
    }

    fun isStart() : Boolean {
        return Date().time > startTimeStamp
    }

    override fun toString(): String {
        return "id " + id + " cutAmount " + cutAmount + " expiredTimeStamp " + expiredTimeStamp + " startTimeStamp " + startTimeStamp + " \n"
    }

    /**
     * Equal cuts put the earlier startTimeStamp first, and equal start times compare as 0.
     */
    override fun compareTo(other: KCoupon): Int {
        return if (this.cutAmount == other.cutAmount) {
            if (this.startTimeStamp < other.startTimeStamp) {
                -1
            } else {
                if (this.startTimeStamp == other.startTimeStamp) 0 else 1
            }
        } else {
            other.cutAmount.compareTo(this.cutAmount)
        }
    }
}
