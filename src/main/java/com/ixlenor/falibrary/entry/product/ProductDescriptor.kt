/*
 * Pairs a text label with an integer level that is 0 by default.
 */
package com.ixlenor.falibrary.entry.product

class ProductDescriptor {
    var label: String = ""
    var level: Int = 0
}
