/*
 * Serializable facet entry whose valueType decides whether value applies or the startValue and
 * endValue pair does; the companion names the two type codes.
 */
package com.ixlenor.falibrary.entry.product

import java.io.Serializable

open class ProductFacetItem (
        var valueType: Int = 0,        //value值类型，1-单个值，2-区域值
        var value: String = "",     //单个值
        var startValue: String = "",        //开始区间
        var endValue: String = "",      //结束区间
        var count: Int = 0
) : Serializable {

    companion object {
        const val SINGLE_VALUE = 1
        const val AREA_VALUE = 2
    }
}
