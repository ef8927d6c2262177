/*
 * Picks a postage rule for a parcel weight from a serializable shipping record.
 * getAvailableShippingInfos first orders postageRules by ascending feeLevel using
 * FeeLevelComparator, so the scan that follows favours lower fee levels. The sort reorders the
 * stored list itself, not a copy.
 */
package com.ixlenor.falibrary.entry.others

import java.io.Serializable
import java.util.Collections
import java.util.Comparator

class TiyShippingInfoV38(
        var shippingInfoId: String = "",
        var service: String = "",
        var country: String = "",
        var name: String,
        var postageRules: List<PostageRule>? = null,
        var minWeight: Int,
        var maxWeight: Int
) : Serializable {

    /**
     * Returns the first rule in fee order whose maxWeight is not -1 and is above weight. If none
     * matches, it returns the last rule when that rule's maxWeight is -1, and otherwise null. For
     * example, with maxWeights 500, 2000 and -1, weight 800 gets the 2000 rule and weight 3000
     * gets the -1 rule.
     */
    fun getAvailableShippingInfos(weight: Int): PostageRule? {
        var selectedRule: PostageRule? = null
        if (postageRules != null && postageRules!!.size > 1) {
            Collections.sort(postageRules, FeeLevelComparator())
        }

        if (postageRules != null && !postageRules!!.isEmpty() && postageRules!!.size > 0) {
            val size = postageRules!!.size

            if (postageRules != null) {
                for (rule in postageRules!!) {
                    if (weight < rule.maxWeight && -1 != rule.maxWeight) {
                        selectedRule = rule
                    }
                    if (selectedRule != null) {
                        break
                    }
                }
            }

            if (null == selectedRule && -1 == postageRules!![size - 1].maxWeight) {
                selectedRule = postageRules!![size - 1]
            }
        }
        return selectedRule
    }


    class FeeLevelComparator : Comparator<PostageRule> {
        override fun compare(o1: PostageRule, o2: PostageRule): Int {
            return compareValues(o1.feeLevel, o2.feeLevel)
        }
    }
}
