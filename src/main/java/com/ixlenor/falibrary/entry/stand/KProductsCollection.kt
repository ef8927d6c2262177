/*
 * Adds a list of products that may contain nulls, given to the constructor and separate from the
 * inherited products.
 */
package com.ixlenor.falibrary.entry.stand

import com.ixlenor.falibrary.entry.product.Product

class KProductsCollection : KCollection {
    var mProducts: List<Product?>

    constructor(mProducts: List<Product?>) {
        this.mProducts = mProducts
    }
}
