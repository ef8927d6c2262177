/*
 * Base for list entries: subclasses override type to pick a row kind and set one of the is flags,
 * and the to methods use those flags to return a typed view or null.
 */
package com.ixlenor.falibrary.entry.base

import com.ixlenor.falibrary.entry.KActivity
import com.ixlenor.falibrary.entry.KCategory
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.entry.stand.KStandHouse

abstract class BaseEntry()  {
    companion object {
        const val TYPE_NONE = 1000

        const val TYPE_ACTIVITY_PRODUCTS = 1010

        const val TYPE_ACTIVITY_SINGLE_IMG = 1011

        const val TYPE_PRODUCT = 1020

        const val TYPE_STAND_HOUSE = 1030

        const val TYPE_CATEGORY_FILTER = 1033

        const val TYPE_CATEGORY = 1040
    }



    open val type: Int
        get() = TYPE_NONE

    open val isActivity: Boolean
        get() = false

    open val isStandHouse: Boolean
        get() = false

    open val isCategoryStandType :Boolean
        get() = false

    open val isProduct: Boolean
        get()= false

    /**
     * Each cast relies on the flag matching the subclass; a flag set true on a different class
     * would make the cast throw ClassCastException.
     */
    fun toActivity(): KActivity? = if (this.isActivity) this as KActivity else null

    fun toStandHouse(): KStandHouse? = if (this.isStandHouse) this as KStandHouse else null

    fun toCategory(): KCategory? = if (this.isCategoryStandType) this as KCategory else null

    fun toProduct(): Product? = if (this.isProduct)this as Product else null
}
