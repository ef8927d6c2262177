/*
 * Serializable tag with an image URL, a code and a name, all empty by default.
 */
package com.ixlenor.falibrary.entry.product

import java.io.Serializable

class ProductTag : Serializable {
    var tagImgUrl: String = ""

    var tagCode: String = ""

    var tagName: String = ""

}
