/*
 * One size of a colour, with its name, code and stock count.
 */
package com.ixlenor.falibrary.entry.product

class ProductSize {
    var stock: Int = 0
    var sizeName: String = ""
    var sizeCode: String = ""
}
