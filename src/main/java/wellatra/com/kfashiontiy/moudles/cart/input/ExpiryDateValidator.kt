/*
 * Validates the expiry date by reading the linked field rather than the passed text. It splits the
 * four digits into a month and a year and asks a CreditCard built from them whether its expiry
 * date is valid.
 */
package wellatra.com.kfashiontiy.moudles.cart.input

import wellatra.com.kfashiontiy.moudles.cart.input.card.CreditCard
import wellatra.com.kfashiontiy.widgets.edittext.TiyEditText
import com.rengwuxian.materialedittext.validation.METValidator

class ExpiryDateValidator(private val dateEditText: TiyEditText) : METValidator("Invalid Card Date") {

    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
        // Expected digits are MMYY once the separator is removed
        val dateText = dateEditText.text.toString().trim().replace("/".toRegex(), "")
        if(dateText.length != 4) {
            return false
        }
        // Any length other than four has already failed; e.g. "11/29" becomes "1129", giving month
        // 11 and year 29, and the year is passed on as two digits.
        val month = Integer.parseInt("" + dateText[0] + dateText[1])
        val year = Integer.parseInt("" + dateText[2] + dateText[3])
        val card = CreditCard.create("", month, year, "")
        return card.isExpiryDateValid()
    }
}
