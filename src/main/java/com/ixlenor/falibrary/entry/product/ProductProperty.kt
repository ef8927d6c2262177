/*
 * Serializable pair of string key and value, both empty by default.
 */
package com.ixlenor.falibrary.entry.product

import java.io.Serializable

class ProductProperty (var propertyKey: String = "", var propertyValue: String = "") : Serializable {
}
