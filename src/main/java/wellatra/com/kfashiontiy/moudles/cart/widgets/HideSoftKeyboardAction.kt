package wellatra.com.kfashiontiy.moudles.cart.widgets

import com.ixlenor.falibrary.utils.KeyboardUtils

/**
 * Callback form. requireContext throws once the fragment is detached.
 */
internal class HideSoftKeyboardAction(private val fragment: InvoiceCustomSelectorFragment): ()->Unit {

    override fun invoke() {
        KeyboardUtils.hideSoftKeyboard(fragment.requireContext())
    }
}
