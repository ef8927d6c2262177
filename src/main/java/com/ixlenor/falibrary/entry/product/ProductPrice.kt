/*
 * A price tied to a range from minQuantity to maxQuantity; all three fields default to zero.
 */
package com.ixlenor.falibrary.entry.product

class ProductPrice {
    var minQuantity: Int = 0
    var maxQuantity: Int = 0
    var price: Double = 0.toDouble()

    // 只接收，不保存
    fun setOriginalPrice(originalPrice: Double) {}

    fun setPriceType(priceType: Int) {}
}
