/*
 * Turns a cart product JSON object into a KCartProduct, including its price tiers and the cart
 * items beneath it. parseProduct is the only public entry. It reads scalar fields through the
 * getString, getInt and getDouble helpers and hands the two nested arrays to parsePrices and
 * parseCartItems, which keep the array order.
 */
package com.ixlenor.falibrary.web.cart

import android.content.Context
import app.json.getDouble
import app.json.getInt
import app.json.getString
import app.session.ServiceLocator
import com.ixlenor.falibrary.entry.cart.KCartItem
import com.ixlenor.falibrary.entry.cart.KCartProduct
import com.ixlenor.falibrary.entry.product.ProductPrice
import com.ixlenor.falibrary.web.callback.JsonHelper
import com.ixlenor.falibrary.web.parser.ProductParser
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class CartProductParser : JsonHelper () {

    companion object {
        fun parseProduct(context: Context, item : JsonObject) : KCartProduct {
            val product = KCartProduct()
            product. productId = getString(item,"productId")
            product.productCode  = getString(item,"productCode")
            product.productName  = getString(item,"productName")
            product.productWeight  = getInt(item,"productWeight")
            product.productUnit  = getInt(item,"productUnit")
            product.productShowImg  = ProductParser.READER.parseImageSet(item.getAsJsonObject("productShowImg"))

            // Must come after productUnit is set, since the unit name is looked up in the shared
            // config cache by that number.
            product.productUnitName = ServiceLocator.configCache.getUnitName(product.productUnit)

            // Both productPrices and cartItems must be present as arrays, because the two parsers
            // take a non-null JsonArray.
            product.productPrices  = parsePrices(item.getAsJsonArray("productPrices"))

            product.cartItems  = parseCartItems(item.getAsJsonArray("cartItems"))
            product.status = KCartProduct.ProductStatus.fromCode(getInt(item,"productStatus"))

            return product
        }

        private fun parseCartItems (jsonArray : JsonArray) : MutableList<KCartItem> {
            val result = ArrayList<KCartItem>()
            jsonArray.forEach { element ->
                val item = element as JsonObject
                with (item) {
                    val cartItem = KCartItem()
                    cartItem.cartItemId = getString(this,"cartItemId")
                    cartItem.colorName = getString(this,"colorName")
                    cartItem.colorCode = getString(this,"colorCode")
                    cartItem.colorQty = getInt(this,"colorQty")
                    cartItem.colorSize = getString(this,"colorSize")
                    cartItem.colorSizeCode = getString(this,"colorSizeCode")
                    cartItem.colorSizeStock= getInt(this,"colorSizeStock")
                    result.add(cartItem)
                }
            }
            return result
        }

        private fun parsePrices (jsonArray : JsonArray) : List<ProductPrice> {
            val result = ArrayList<ProductPrice>()
            jsonArray.forEach { element ->
                val item = element as JsonObject
                with (item) {
                    val price = ProductPrice()
                    // originPrice and priceLevel are handed to setters that do not keep them.
                    price.price = getDouble(this,"currentPrice")
                    price.minQuantity = getInt(this,"minQty")
                    price.maxQuantity = getInt(this,"maxQty")
                    price.setOriginalPrice(getDouble(this,"originPrice"))
                    price.setPriceType(getInt(this,"priceLevel"))
                    result.add(price)
                }
            }
            return result
        }
    }

}
