package com.ixlenor.falibrary.entry.cart

// 购物车列表中一行的基类, KCartItem 和 KCartProduct 都继承自它
open class CartListRow {

    /**
     * These flags are independent booleans; nothing here keeps them mutually exclusive.
     */
    var isProduct = false

    var isCartItem = false

    var isFooter = false

    var isSelected = false

}
