/*
 * Holds a card as entered and checks only its expiry, against the device clock.
 */
package wellatra.com.kfashiontiy.moudles.cart.input.card

import java.util.Calendar

class CreditCard private constructor(val number: String, val expMonth: Int, val expYear: Int, val cvc: String) {

    /**
     * A real month whose last day has not passed; a two-digit year counts from 2000.
     */
    fun isExpiryDateValid(): Boolean {
        if (expMonth !in 1..12 || expYear < 0) {
            return false
        }
        val year = if (expYear < 100) 2000 + expYear else expYear
        val now = Calendar.getInstance()
        val thisYear = now.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, hence the +1. An expiry of 5/27 means 2027-05 and stays
        // valid through all of May 2027.
        return year > thisYear || (year == thisYear && expMonth >= now.get(Calendar.MONTH) + 1)
    }

    companion object {
        fun create(number: String, expMonth: Int, expYear: Int, cvc: String): CreditCard =
                CreditCard(number, expMonth, expYear, cvc)
    }
}
