package wellatra.com.kfashiontiy.moudles.cart.widgets

import com.blankj.utilcode.util.KeyboardUtils

/**
 * Callback form. requireActivity throws once the fragment is detached.
 */
internal class HideSoftKeyboardAction(private val fragment: InvoiceCustomSelectorFragment): ()->Unit {

    override fun invoke() {
        KeyboardUtils.hideSoftInput(fragment.requireActivity())
    }
}
