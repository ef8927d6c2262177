/*
 * Serializable product entry built on BaseEntry that reports type 1020 and isProduct true. Its
 * companion collapses any status other than -1 to 0. As a result, productStutus holds only those
 * two values whenever it is set through normalizeStatus.
 */
package com.ixlenor.falibrary.entry.product

import com.ixlenor.falibrary.entry.base.BaseEntry
import com.ixlenor.falibrary.entry.product.filter.ProductFilter
import java.io.Serializable

class Product : BaseEntry(), Serializable {
    companion object {
        /**
         * These values are private, so outside code reads them through getStatusInvalid and
         * getStatusNormal.
         */
        private val StatusInvalid = -1
        private val StatusNormal = 0

        /**
         * Maps -1 to -1 and every other value, for example 3, to 0.
         */
        fun normalizeStatus(status: Int): Int {
            return when (status) {
                StatusInvalid -> StatusInvalid
                else -> StatusNormal
            }
        }

        fun getStatusInvalid(): Int {
            return StatusInvalid
        }

        fun getStatusNormal(): Int {
            return StatusNormal
        }


    }

    override val type: Int get() {
        return 1020
    }

    /**
     * 是否商品
     */
    override val isProduct: Boolean get() {
        return true
    }

    var currentPrice = 0.0
    var publishTimeStamp: Long = 0

    var hotValue = 0
    var minPrice = 0.0
    var priceUnit: Int = 0

    var productShowImg: ProductImage? = null

    //商品尺码指南
    var productSizeGuide: ProductFilter? = null
    var productWeight = 0//商品重量
    var productId: String = ""

    var productCode: String = ""

    var productName: String = ""

    var productColors: List<ProductColor> = mutableListOf()
    var productTags: List<ProductTag> = mutableListOf()
    /**
     * Starts at StatusNormal (0); a status read from elsewhere can be passed through
     * normalizeStatus before it is stored here.
     */
    var productStutus = StatusNormal
    var productProperties: List<ProductProperty> = mutableListOf()
    var priceUnitName = ""
    var productPrices: List<ProductPrice> = mutableListOf()
    var productMinOrder: Int = 1
    var productSpecialDesc: String = ""

    //列表展示图
    var productListImgs: List<ProductImage> = mutableListOf()
    //产品的详情页展示图
    var productDetailImgs: List<ProductImage> = mutableListOf()
}
