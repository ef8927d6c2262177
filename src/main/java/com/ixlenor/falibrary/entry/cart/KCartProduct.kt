/*
 * Models a product row in the cart with tiered prices and its color line items; status codes map
 * to ProductStatus through fromCode, and clone produces a copy without line items.
 */
package com.ixlenor.falibrary.entry.cart

import com.ixlenor.falibrary.entry.product.ProductImage
import com.ixlenor.falibrary.entry.product.ProductPrice

import java.io.Serializable
import java.util.ArrayList

class KCartProduct : CartListRow() , Serializable ,Cloneable{

    //--------------------------- 业务模型

    var productId = ""

    var productCode = "" //商品编码

    var productUnit = 0  //商品单位

    var productUnitName = ""   //商品单位名称

    var productName = "" //商品名称

    var productShowImg: ProductImage? = null //商品缩略图

    /**
     * Shared by reference with clones, so assigning a new list on one leaves the other unchanged,
     * but both see the same elements until then.
     */
    var productPrices: List<ProductPrice> = ArrayList()//阶梯价格

    var productOldPrices: List<ProductPrice> = ArrayList()//原价

    var productWeight = 0 //商品重量

    var status = ProductStatus.Normal //商品状态

    var  cartItems : MutableList<KCartItem> = ArrayList(); //有颜色属性的item集合

    enum class ProductStatus {

        ProductInvalid,  //商品无效                  -1 商品无效

        MinOrder   ,   //低于最低订货量

        StockOutOf,   //库存不够

        PriceChange  ,          //价格发生变动

        ColorInvalid ,          //颜色属性无效

        Normal;         //正常

        companion object {
            /**
             * Only -1 maps to ProductInvalid; 0 and any other code, for example 5, fall back to
             * Normal.
             */
            fun fromCode(code: Int): ProductStatus {
                val productStatus = ProductStatus.Normal
                when (code) {
                    0  ->  return productStatus

                    -1  -> return ProductStatus.ProductInvalid

                }
                return productStatus
            }

        }
    }

    /**
     * Copies the scalar fields and shares the image and price list references; cartItems starts
     * empty, while productOldPrices, productUnitName and the CartListRow flags keep their
     * defaults.
     */
    public  override fun clone() : KCartProduct {
        val cartProduct = KCartProduct()
        cartProduct.productId = this.productId
        cartProduct.productCode = this.productCode
        cartProduct.productShowImg = this.productShowImg
        cartProduct.productName = this.productName
        cartProduct.productWeight = this.productWeight
        cartProduct.productUnit = this.productUnit
        cartProduct.cartItems = ArrayList()
        cartProduct.productPrices = this.productPrices
        cartProduct.status = this.status
        return cartProduct
    }

}
