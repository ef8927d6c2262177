package wellatra.com.kfashiontiy.moudles.cart.input.card

object CardNumberChecker {

    /**
     * A card number of 12 to 19 digits that passes the Luhn check: from the right, every second
     * digit is doubled (less 9 when over 9) and the sum must end in 0.
     */
    fun isValidCardNumber(number: String): Boolean {
        if (number.length !in 12..19 || !number.all { it.isDigit() }) {
            return false
        }
        var sum = 0
        number.reversed().forEachIndexed { index, c ->
            var digit = c - '0'
            if (index % 2 == 1) {
                digit *= 2
                if (digit > 9) digit -= 9
            }
            sum += digit
        }
        return sum % 10 == 0
    }
}
