/*
 * Declares the callbacks a cart detail screen raises to its host: quantity changes, item removal,
 * product taps, input dismissal, checkout and close.
 */
package wellatra.com.kfashiontiy.moudles.index.cart

import com.ixlenor.falibrary.entry.cart.KCartItem
import com.ixlenor.falibrary.entry.cart.KCartProduct

interface CartDetailClickListener {
    fun onItemQuantityChanged(item: KCartItem, quantity: Int)
    fun onItemRemove(item: KCartItem)
    fun onProductClick(product: KCartProduct)
    fun dismissInput(block: () -> Unit = {})
    fun onCheckoutClick()
    fun onCloseClick()
}
