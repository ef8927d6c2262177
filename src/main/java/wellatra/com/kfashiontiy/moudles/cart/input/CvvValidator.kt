/*
 * Accepts a security code only when it is three or four characters long, so empty input and five
 * characters both fail.
 */
package wellatra.com.kfashiontiy.moudles.cart.input

import com.rengwuxian.materialedittext.validation.METValidator

class CvvValidator(msg: String) : METValidator(msg) {
    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
        return text.length == 3 || text.length == 4
    }
}
