/*
 * Holds a search query's text, empty by default, in a Serializable object, and fromKeyword builds
 * one from a given keyword.
 */
package wellatra.com.kfashiontiy.moudles.shop.list

import java.io.Serializable

class QueryCondition : Serializable {
    var queryInput = ""

    companion object {
        fun fromKeyword(input: String): QueryCondition {
            val condition = QueryCondition()
            condition.queryInput = input
            return condition
        }
    }
}
