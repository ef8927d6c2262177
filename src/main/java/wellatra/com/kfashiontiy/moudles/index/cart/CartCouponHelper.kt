/*
 * Picks the coupon with the largest cut for a cart. Each coupon first computes its cut against the
 * cart's amount after full-cut discounts. The list is then sorted by cut, largest first, and its
 * head is returned only if that cut is positive. A null calculation returns null before any coupon
 * is touched.
 */
package wellatra.com.kfashiontiy.moudles.index.cart

import com.ixlenor.falibrary.entry.coupons.KCoupon
import wellatra.com.kfashiontiy.moudles.cart.CartCaculation

class CartCouponHelper {
    companion object {
        fun findBestCoupon(coupons: MutableList<KCoupon>, caculation: CartCaculation?): KCoupon? {
            var bestCoupon: KCoupon? = null
            if (null == caculation) return bestCoupon
            if (coupons.isNotEmpty()) {
                coupons.forEach { it.computeCutAmount(caculation.fullCutAfterMoney) }
                if (coupons.size > 1) {
                    // The sort reorders the caller's list in place, largest cut first.
                    coupons.sortWith(CouponCutComparator())
                }
                // A top cut of zero or less means no coupon lowers the total, so null is returned.
                if (coupons.first().cutAmount > 0) {
                    bestCoupon = coupons.first()
                }
            }
            return bestCoupon
        }

        private class CouponCutComparator<T> : Comparator<T> {
            override fun compare(a: T, b: T): Int =
                    compareValues((b as KCoupon).cutAmount, (a as KCoupon).cutAmount)
        }

    }
}
