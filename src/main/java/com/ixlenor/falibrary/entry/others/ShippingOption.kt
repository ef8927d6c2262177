/*
 * Holds one shipping choice's title, description and index; the index starts at -1.
 */
package com.ixlenor.falibrary.entry.others

class ShippingOption {
    var title = ""
    var index = -1
    var description = ""
}
