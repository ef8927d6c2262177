/*
 * Holds two views of the cart in the shared store: the product list and count under their own
 * keys, and a map of colour and size quantities for each product. The map lives in a companion
 * object, so every CartCache instance shares it. Methods that use the map load it from memoryKey
 * when it is empty, change it, then write it back. getProductQty reads the map without loading it,
 * so it sees stored quantities only after another method has filled the map.
 */
package app.store

import com.ixlenor.falibrary.entry.cart.KCartItem
import com.ixlenor.falibrary.entry.cart.KCartProduct
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.entry.product.ProductColor
import com.ixlenor.falibrary.entry.product.ProductSize

class CartCache : BaseCache() {
    companion object {
        /**
         * Keyed by productId in insertion order, and shared by all instances.
         */
        private var productMemory: LinkedHashMap<String, KCartProduct> = LinkedHashMap()
        /**
         * Set by updateItem and cleared by flush, which writes the map only while this is set.
         */
        private var dirty = false
    }

    private var memoryKey: String = "key_cart_memory_product"
    private var productKey: String = "key_cart_product"
    private var cartCountKey: String = "key_cart_count"

    /**
     * The item count the server last reported for the cart, shown on the cart badge; 0 until set.
     */
    fun getCartCount(): Int {
        return read(cartCountKey, 0)
    }

    fun setCartCount(count: Int) {
        write(cartCountKey, count)
    }

    fun clearCart() {
        // Removes only the product list; the quantity map under memoryKey and the stored count
        // stay.
        remove(productKey)
    }

    fun removeProduct(productId: String?) {
        // The map is reloaded from memoryKey whenever it is empty in memory.
        if (productMemory.isEmpty()) {
            productMemory = read(memoryKey, LinkedHashMap<String, KCartProduct>())
        }
        // Removing an id that is not present changes nothing, but the map is still written back.
        productMemory.remove(productId)
        write(memoryKey, productMemory)
    }

    val count: Int
        get() {
            // The length of the stored product list, read on each call, not the size of the
            // quantity map.
            return products.size
        }

    val products: MutableList<KCartProduct>
        get() {
            return read(productKey, ArrayList<KCartProduct>())
        }

    fun getProductQty(product: Product?): Int {
        // There is no load step here, so this gives 0 until the map has been filled. It sums
        // colorQty over all the product's items; for example, items of 2 and 3 give 5.
        val cartProduct: KCartProduct? = productMemory[product?.productId]
        var count = 0
        if (cartProduct != null && cartProduct.cartItems.isNotEmpty()) {
            cartProduct.cartItems.forEach {
                count += it.colorQty
            }
        }
        return count
    }

    fun getItemQty(product: Product?, colorInfo: ProductColor, itemSize: ProductSize): Int {
        if (productMemory.isEmpty()) {
            productMemory = read(memoryKey, LinkedHashMap<String, KCartProduct>())
        }
        // Returns 0 when the product has no entry in the map.
        val cartProduct: KCartProduct? = productMemory[product?.productId] ?: return 0
        var count = 0
        cartProduct!!.cartItems.forEach {
            // A match needs both the colour code and the size code; if several items match, the
            // last one's quantity is kept.
            if (it.colorCode == colorInfo.colorCode && it.colorSizeCode == itemSize.sizeCode) {
                count = it.colorQty
            }
        }
        return count
    }

    fun setProducts(cartProduct: MutableList<KCartProduct>) {
        write(productKey, cartProduct)
    }

    fun flush() {
        if (dirty) {
            // The quantity-0 path in updateItem returns before writing, so this is what saves that
            // removal.
            dirty = false
            write(memoryKey, productMemory)
        }
    }

    fun updateItem(
        product: Product,
        colorInfo: ProductColor,
        itemSize: ProductSize,
        quantity: Int
    ) {
        if (productMemory.isEmpty()) {
            productMemory = read(memoryKey, LinkedHashMap<String, KCartProduct>())
        }

        // Marked dirty before any change, so flush can still save a removal that returns early
        // below.
        dirty = true
        val findProduct: KCartProduct? = productMemory[product.productId]
        // This is the first item for the product: its display fields are copied into a new
        // KCartProduct holding one item.
        if (findProduct == null) {
            val cartProduct = KCartProduct()
            cartProduct.productCode = product.productCode
            cartProduct.productId = product.productId
            cartProduct.productShowImg = product.productShowImg
            cartProduct.productName = product.productName
            cartProduct.productPrices = product.productPrices
            cartProduct.productUnit = product.priceUnit
            cartProduct.productUnitName = product.priceUnitName
            cartProduct.productWeight = product.productWeight

            val cartItem = KCartItem()
            cartItem.colorCode = colorInfo.colorCode
            cartItem.colorName = colorInfo.colorName
            cartItem.colorQty = quantity
            cartItem.colorSize = itemSize.sizeName
            cartItem.colorSizeCode = itemSize.sizeCode
            cartItem.colorSizeStock = itemSize.stock

            cartProduct.cartItems.add(cartItem)
            productMemory[product.productId] = cartProduct
        } else {
            val cartProduct: KCartProduct = productMemory[product.productId]!!
            // -100 marks "no match"; any negative value leads to appending a new item.
            var itemIndex = -100
            // The scan keeps the index of the last matching item.
            cartProduct.cartItems.forEachIndexed { index, item ->
                if (item.colorCode == colorInfo.colorCode && item.colorSizeCode == itemSize.sizeCode) {
                    itemIndex = index
                }
            }
            if (itemIndex >= 0) {
                val target: KCartItem = cartProduct.cartItems[itemIndex]
                target.colorQty = quantity
                // Quantity 0 drops the item and returns without writing the map. The product stays
                // in the map even with no items left.
                if (quantity == 0) {
                    cartProduct.cartItems.removeAt(itemIndex)
                    return
                }
            } else {
                // There is no item for this colour and size yet, so one is appended with the given
                // quantity.
                val cartItem = KCartItem()
                cartItem.colorCode = colorInfo.colorCode
                cartItem.colorName = colorInfo.colorName
                cartItem.colorQty = quantity
                cartItem.colorSize = itemSize.sizeName
                cartItem.colorSizeCode = itemSize.sizeCode
                cartItem.colorSizeStock = itemSize.stock

                cartProduct.cartItems.add(cartItem)
            }
            productMemory[product.productId] = cartProduct
        }
        write(memoryKey, productMemory)
    }
}
