/*
 * Serializable product collection with its products, facets and display data, filled by
 * StandParser.
 */
package com.ixlenor.falibrary.entry.stand

import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.entry.product.ProductFacets
import java.io.Serializable

open class KCollection : Serializable {
    var collectionId: String = ""
    var collectionTitle: String = ""
    var imageUrl: String = ""
    var products: List<Product> = arrayListOf()
    /**
     * Read from its own JSON key, not derived from products.size.
     */
    var productsCounts: Int = 0
    var facets: List<ProductFacets> = arrayListOf()
    var maxNumber: Int = 0
    var isFixed: Boolean = false
}
