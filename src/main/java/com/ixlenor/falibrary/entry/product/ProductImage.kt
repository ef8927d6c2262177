/*
 * Holds an image URL and a mutable list of product labels.
 */
package com.ixlenor.falibrary.entry.product

class ProductImage {
    var url: String = ""

    var items: MutableList<ProductLabel> = mutableListOf()

    // 宽高只接收，不保存
    fun setWidth(width: Int) {}

    fun setHeight(height: Int) {}
}
