/*
 * Cloneable, serializable colour variant of a product, with its icon, images, sizes and a status
 * code of 100 (normal) or 200 (invalid).
 */
package com.ixlenor.falibrary.entry.product

import java.io.Serializable

class ProductColor : Serializable, Cloneable {
    /**
     * Object.clone makes a shallow copy, so colorIcon, colorMainImg and the size and image lists
     * stay shared with the original.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): ProductColor {
        return super.clone() as ProductColor
    }

    companion object {
        private val StatusNormal = 100
        private val StatusInvalid = 200

        /**
         * Keeps 200 and 100 and turns any other code, for example 0, into 100.
         */
        fun normalizeStatus(status: Int): Int {
            return when (status) {
                StatusInvalid -> StatusInvalid
                StatusNormal -> StatusNormal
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

    var isDefault = false
    var colorIcon: ProductImage? = null
    var colorCode: String = ""
    var colorName: String = ""
    var colorStatus: Int = StatusNormal //默认正常状态
    var colorMainImg: ProductImage? = null
    var colorSizes: List<ProductSize> = mutableListOf()
    var colorDetailImgs: List<ProductImage> = mutableListOf()


}
