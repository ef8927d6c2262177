/*
 * Works out a cart product's tiered unit price and the quantity label for its tier. Both rest on
 * the summed colour quantities of the product's cart items.
 */
package wellatra.com.kfashiontiy.moudles.index.cart

import android.content.Context
import com.ixlenor.falibrary.entry.cart.KCartProduct
import com.ixlenor.falibrary.entry.product.ProductPrice
import wellatra.com.kfashiontiy.extra.pluralize

/**
 * Sums colorQty over every cart item; an empty item list gives 0.
 */
fun totalQuantity(cartProdcut: KCartProduct): Int {
    var total = 0
    cartProdcut.cartItems.forEach {
        total += it.colorQty
    }
    return total
}

fun productPrice(cartProdcut: KCartProduct): Double = findPriceTier(cartProdcut.productPrices, totalQuantity(cartProdcut)).price

// Last tier whose minimum quantity is reached; the first tier (or an empty one) otherwise
fun findPriceTier(productPrices: List<ProductPrice>, quantity: Int): ProductPrice {
    var bestTier = if (productPrices.isEmpty()) ProductPrice() else productPrices.get(0)

    // Tiers are scanned in list order with no early exit, so a later matching tier overrides an
    // earlier one. With tiers at 1, 10 and 50 and a quantity of 12, the tier at 10 is chosen.
    productPrices.forEach {
        if (quantity >= it.minQuantity) {
            bestTier = it
        }
    }

    return bestTier
}

// Quantity range label of the tier that applies to the cart quantity
fun priceLabel(context: Context?, cartProdcut: KCartProduct): String {
    var bestTier = if (cartProdcut.productPrices.isEmpty()) null else cartProdcut.productPrices.get(0)
    val quantity = totalQuantity(cartProdcut)
    cartProdcut.productPrices.forEach {
        if (quantity >= it.minQuantity) {
            bestTier = it
        }
    }

    var s = ""
    // A maxQuantity of -1 is rendered as a minimum with the ≥ sign; the unit is pluralized only
    // when that minimum is above 1.
    if (null != bestTier && -1 == bestTier!!.maxQuantity) {
        s = " \u2265 " + bestTier!!.minQuantity + " " + (if (bestTier!!.minQuantity > 1) context?.pluralize(cartProdcut.productUnitName) else cartProdcut.productUnitName) + " "
    } else {
        // Equal min and max show a single count; otherwise a "min - max" range is built, always
        // with the plural unit name.
        s = if (bestTier?.minQuantity == (bestTier?.maxQuantity)) " " + bestTier?.minQuantity + " " + (if ((bestTier?.minQuantity ?: 0) > 1) context?.pluralize(cartProdcut.productUnitName) else cartProdcut.productUnitName) + " " else " " + bestTier?.minQuantity + " - " + bestTier?.maxQuantity + " " + context?.pluralize(cartProdcut.productUnitName) + " "
    }

    return s
}
