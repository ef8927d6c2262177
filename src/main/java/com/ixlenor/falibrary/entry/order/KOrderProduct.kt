/*
 * Serializable holder for one product in an order package, with pricing, weight, quantity and a
 * mutable list of chosen option entries; the inherited isProduct flag stays false unless a caller
 * sets it.
 */
package com.ixlenor.falibrary.entry.order

import com.ixlenor.falibrary.entry.product.ProductImage
import java.io.Serializable

/**
 * @ClassName KOrderProduct
 * @Description 订单包裹商品
 **/
class KOrderProduct : KOrderItem(), Serializable {

    var orderItemId: String = ""

    var productId: String = ""

    var productName: String = ""

    var productCode: String = ""

    /**
     * Null until an image is assigned; it is the only nullable field in this class.
     */
    var productShowImg: ProductImage? = null

    var currentPriceArea: String = ""

    var currentPrice: Double = 0.0

    var priceUnitName = ""

    var priceUnit = 0

    var productWeight = 0

    // 满减金额
    var fullCut = 0.0

    //商品数量
    var productNumber = 0

    //商品选择项
    var productItems: MutableList<KOrderProductItem> = ArrayList()
}
