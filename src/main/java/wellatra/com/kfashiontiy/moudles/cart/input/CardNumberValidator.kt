/*
 * Validates a card number by reading the linked field's current text, removing its spaces and
 * passing the digits to CardNumberChecker, e.g. "1234 5678" is checked as "12345678".
 */
package wellatra.com.kfashiontiy.moudles.cart.input

import wellatra.com.kfashiontiy.moudles.cart.input.card.CardNumberChecker
import wellatra.com.kfashiontiy.widgets.edittext.TiyEditText
import com.rengwuxian.materialedittext.validation.METValidator

class CardNumberValidator(private val numberEditText: TiyEditText) : METValidator("Invalid Card Number") {

    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
        val textWithoutSpaces = text.replace("\\s*".toRegex(), "")
        val textWithSpace = numberEditText.text.toString().trim().replace(" ", "", ignoreCase = true)
        return CardNumberChecker.isValidCardNumber(textWithSpace)
    }
}
