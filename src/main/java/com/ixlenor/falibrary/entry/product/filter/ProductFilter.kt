/*
 * Models a product filter as named groups of sections, each holding key and value pairs, plus a
 * separate list of tags.
 */
package com.ixlenor.falibrary.entry.product.filter

class ProductFilter {
    var groups: List<FilterGroup> = arrayListOf()
    var tags: List<FilterTag> = arrayListOf()
    var name: String = ""
    /**
     * True when there are no tags and either no groups or an empty first group; sections in later
     * groups are not checked.
     */
    val isEmpty: Boolean
        get() = tags.isEmpty() && (groups.isEmpty() || groups[0].sections.isEmpty())

    class FilterGroup {
        var title: String = ""
        var childColor = Array(3) { IntArray(3) }

        fun setCode(code: String){

        }
        var sections: List<FilterSection> = arrayListOf()
    }

    class FilterSection {
        var name: String = ""
        var values: MutableList<FilterValue> = arrayListOf()
    }

    class FilterValue {
        var key: String = ""
        var value: String = ""
    }

    class FilterTag {
        var label: String = ""
        fun setWeight(weight: Int){

        }
        fun setPriority(priority: Int){

        }

    }
}
