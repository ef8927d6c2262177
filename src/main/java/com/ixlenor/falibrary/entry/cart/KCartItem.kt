/*
 * Models one color and size line of a cart product, with its quantity, stock and a status that
 * starts as Normal.
 */
package com.ixlenor.falibrary.entry.cart

import java.io.Serializable

class KCartItem : CartListRow() , Serializable {

    var cartItemId = ""  //ID

    var productId = ""

    var colorName = ""

    var colorCode = ""

    var colorSize = ""

    var colorQty = 0

    var colorSizeCode = ""

    var colorSizeStock = 0

    var status = CartStatus.Normal //商品状态

    enum class CartStatus {
        StockChange,   //库存变化

        ColorInvalid ,  //颜色无效

        StockOutOf  ,   //库存不够

        Normal          //正常
    }

}
