/*
 * Serializable colour and size option under an order product, with its codes and quantity.
 */
package com.ixlenor.falibrary.entry.order

import java.io.Serializable

/**
 * @ClassName KOrderProductItem
 * @Description 订单包裹商品
 **/
class KOrderProductItem : KOrderItem(), Serializable {

    var itemId = ""

    var colorName = ""

    var colorCode = ""

    var colorSize = ""

    var colorSizeCode = ""

    //商品数量
    var colorQty = 0
}
