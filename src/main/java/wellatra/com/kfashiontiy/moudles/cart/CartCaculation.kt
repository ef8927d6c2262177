/*
 * Computes cart totals from products, tiered prices, a full-cut rule and an optional coupon,
 * keeping each intermediate amount in its own mutable field. reCaculate resets those fields and
 * sums quantity, weight and subtotal. It then applies the full-cut discount and rounds. Last, it
 * lets the coupon compute its cut from the discounted amount and subtracts that cut. The fields
 * hold meaningful values only after reCaculate has run.
 */
package wellatra.com.kfashiontiy.moudles.cart

import android.content.Context
import app.session.ServiceLocator
import com.ixlenor.falibrary.entry.cart.KCartProduct
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.entry.others.GlobalFullCut
import com.ixlenor.falibrary.utils.NumberUtils
import java.io.Serializable

class CartCaculation : Serializable{
    val tag = CartCaculation::class.java.name
    private val SAVESCALE = 2

    var subTotal = 0.0

    var coupon: KCoupon? = null

    var fullCutAfterMoney = 0.0

    var couponCut = 0.0

    var totalPayMoney = 0.0

    var currentFullCut: GlobalFullCut? = null

    var totalWeight = 0


    /**
     * coupon and fullCutAfterMoney are not cleared here; reCaculate overwrites both right after
     * calling reset.
     */
    fun reset() {
        totalPayMoney = 0.toDouble()
        currentFullCut = null
        subTotal = 0.toDouble()
        totalWeight = 0
        couponCut = 0.toDouble()
    }

    fun reCaculate(context: Context?, mCartProducts: MutableList<KCartProduct>, coupon: KCoupon?): CartCaculation {
        reset()
        this.coupon = coupon
        if (!mCartProducts.isEmpty()) {
            for (product in mCartProducts) {
                // count is per product, so the price tier is chosen from that product's total
                // quantity across all its colors.
                var count = 0
                for (item in product.cartItems) {
                    count += item.colorQty
                    totalWeight += product.productWeight * item.colorQty
                }

                //添加当前阶梯价格
                var currentPrice = 0.0
                // The first tier's price is the default even when count is below that tier's
                // minimum; with no tiers the price stays 0.0.
                if (product.productPrices.size > 0) {
                    currentPrice = product.productPrices[0].price
                }
                // The last tier in list order whose minQuantity is reached wins; for example,
                // tiers (1, 10.0) and (5, 8.0) with count 6 give 8.0 and add 48.0 to subTotal.
                for (price in product.productPrices) {
                    if (count >= price.minQuantity) {
                        currentPrice = price.price
                    }
                }
                subTotal += currentPrice * count
            }
        }

        // This must run after the product loop, because the rule is chosen against the finished
        // subTotal.
        currentFullCut = getCurrentFullCut(context)

        val cut = NumberUtils.subtract(
            subTotal, currentFullCut?.fullCutDiscount ?: 0.toDouble()
        )
        fullCutAfterMoney = cut

        totalPayMoney = cut

        totalPayMoney = NumberUtils.round(
            NumberUtils.add(totalPayMoney, 0.0),
            SAVESCALE
        )


        var couponDiscount = 0.0

        val payMoney0 = totalPayMoney
        // The coupon computes its cut from the amount left after the full-cut discount; for
        // example, 48.0 minus a 5.0 rule gives a base of 43.0.
        coupon?.computeCutAmount(payMoney0)
        coupon?.let {
            couponDiscount = it.cutAmount
        }


        couponCut = NumberUtils.scale(couponDiscount, SAVESCALE)

        // Continuing the example, a 3.0 coupon cut leaves totalPayMoney at 40.0.
        totalPayMoney = NumberUtils.round(
            NumberUtils.subtract(totalPayMoney, couponCut),
            SAVESCALE
        )



        return this

    }

    override fun toString(): String {
        return "CartCaculation{" +
                ", subTotal=" + subTotal +
                ", totalPayMoney=" + totalPayMoney +
                ", currentFullCut=" + currentFullCut +
                '}'
    }

    private fun getCurrentFullCut(context: Context?): GlobalFullCut? {
        var currentFullCut: GlobalFullCut? = null
        //添加满减信息
        for (fullCut in ServiceLocator.getFullCutCache().rules) {
            // Rules are scanned in cache order, and the last one whose baseline is at or below
            // subTotal is kept; the result is null when none qualifies.
            if (fullCut.fullCutBaseLine <= subTotal) {
                currentFullCut = fullCut
            }
        }
        return currentFullCut
    }




}
