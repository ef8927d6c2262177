/*
 * Serializable named group of facet children; selectType starts at 0, which matches neither
 * SINGLE_SELECT_TYPE (1) nor MUL_SELECT__TYPE (2).
 */
package com.ixlenor.falibrary.entry.product

import java.io.Serializable

open class ProductFacets : Serializable {

    companion object {
        const val SINGLE_SELECT_TYPE: Int = 1
        const val MUL_SELECT__TYPE: Int = 2
    }
    var selectType: Int = 0      //单选还是多选
    var name: String = ""
    var facets: List<ProductFacetChild> = mutableListOf()

}
