/*
 * Holds a display label together with its text value, both starting empty.
 */
package com.ixlenor.falibrary.entry.product

class ProductLabel {
    var label: String = ""
    var value: String = ""
    fun setWeight(weight: Int){

    }
    fun setPriority(priority: Int){

    }
}
