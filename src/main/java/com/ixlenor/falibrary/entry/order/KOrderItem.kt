package com.ixlenor.falibrary.entry.order

import java.io.Serializable

/**
 * @ClassName KOrderItem
 * @Description 订单项
 **/
open class KOrderItem : Serializable {
    /**
     * KOrderProduct and KOrderProductItem both extend this. The flag defaults to false.
     */
    var isProduct = false
}
