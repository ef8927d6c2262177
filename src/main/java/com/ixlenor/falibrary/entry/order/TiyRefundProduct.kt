/*
 * Groups refund lines under one product. It carries the product's id, code, name, unit price, unit
 * and image, and refundItems starts as an empty mutable list that lines are added to.
 */
package com.ixlenor.falibrary.entry.order

import com.ixlenor.falibrary.entry.product.ProductImage
import java.io.Serializable

class TiyRefundProduct : KOrderItem(), Serializable {
    var productId:String = ""      //产品id

    var productCode:String = ""    //产品code

    var productName:String = ""    //产品名称
    var productPrice:Double = 0.0    //产品单价

    var productUnitName:String = ""   //产品单位名
    var productShowImg: ProductImage? = null    //商品图片信息

    var refundItems:MutableList<TiyRefundItem> = arrayListOf() //退货单元列表

    var productUnit:Int = 0
}
