/*
 * Computes each postage rule's shipping fee and order total for an order. CartPlaceOrderFragment
 * passes its candidate rules to applyToRules and copies the result into its own list.
 */
package wellatra.com.kfashiontiy.moudles.cart

import com.ixlenor.falibrary.entry.others.PostageRule
import wellatra.com.kfashiontiy.extra.round

class PostageRuleHolder {

    companion object {
        /**
         * A single list shared by every caller. applyToRules clears and refills it on each call,
         * so a caller must copy the elements out before the next call.
         */
        private val rules = mutableListOf<PostageRule>()

        /**
         * Writes the fee and total into the rule it is given and returns that same rule. Weights
         * up to firstWeight cost firstFee, and heavier orders use getShippingFee. For example,
         * subWeight 800, firstWeight 1000, firstFee 10.0 and subTotal 50.0 give a fee of 10.0 and
         * a total of 60.0.
         */
        fun computeShippingFee(postageRule: PostageRule,
                               orderBundle: CartPlaceOrderFragment.OrderBundle): PostageRule {
            val shippingFee: Double = if (orderBundle.subWeight <= postageRule.firstWeight) {
                postageRule.firstFee
            } else {
                postageRule.getShippingFee(orderBundle.subWeight)
            }
            val subTotal = (orderBundle.subTotal + shippingFee).round(2)
            postageRule.itemShippingFee = shippingFee
            postageRule.itemShippingTotalPayMoney = subTotal
            return postageRule
        }

        /**
         * A null bundle leaves the shared list empty. The returned list is the shared list itself,
         * holding the same rule objects that were passed in, now with their fees filled.
         */
        fun applyToRules(paramOrderBundle: CartPlaceOrderFragment.OrderBundle?,
                         sourcePostageRules: MutableList<PostageRule>): MutableList<PostageRule> {
            rules.clear()
            if (paramOrderBundle != null)
                for (postageIter in sourcePostageRules)
                    rules.add(computeShippingFee(postageIter, paramOrderBundle))
            return rules
        }
    }
}
