/*
 * Sort orders, each pairing a numeric code with a string resource for its title.
 */
package com.ixlenor.falibrary.entry.product

import android.content.Context
import app.ui.ids.StringIds

enum class ProductSort(var code: Int, var titleResouce: Int) {
    ProductSortDefault(1, StringIds.sort_default),                    // 默认排序
    ProductSortPriceUp(2, StringIds.sort_price_up),           // 价格升序
    ProductSortPriceDown(3, StringIds.sort_price_down);

    /**
     * Returns an empty string when the context is null.
     */
    fun convertToStr(context: Context?): String {
        return if(context == null) "" else context.resources.getString(titleResouce)
    }

    /**
     * Ignores the receiver and searches all values by code; an unknown code, for example 9, gives
     * ProductSortDefault.
     */
    fun convertToType(typeValue: Int): ProductSort {
        val type = ProductSort.values().firstOrNull({ it.code == typeValue }) ?: ProductSortDefault
        return type
    }

    fun getTypeValue(): Int {
        return code
    }
}
