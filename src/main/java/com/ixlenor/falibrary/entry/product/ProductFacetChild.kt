/*
 * Facet item with an added isChecked flag that starts false.
 */
package com.ixlenor.falibrary.entry.product

open class ProductFacetChild (
        var isChecked: Boolean = false
) : ProductFacetItem() {

}
