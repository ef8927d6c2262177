/*
 * Limits an EditText to a non-negative decimal with at most two fractional digits and a value no
 * greater than 99999999.99. filter returns "" to reject the typed text, or the text itself to
 * accept it. It calls showError when the result is too large and showNull when it is accepted.
 */
package wellatra.com.kfashiontiy.utils

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

// 只能输入两位小数，最大字符
class TiyEditInputFilter(
    maxLength: Double,
    private var showError: () -> Unit = {},
    private var showNull: () -> Unit = {}
) : InputFilter {
    private var numberPattern: Pattern? = null
    private val decimalSeparator: String
    private val maxDecimalPlaces: Int = 2

    init {
        val inputFormat = "."
        decimalSeparator = inputFormat
        // Matches any run of digits and dots, including an empty one.
        numberPattern = Pattern.compile("([0-9]|\\" + inputFormat + ")*")
    }

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
        val replacement = source.toString()
        val oldValue = dest.toString()
        val newValue: String
        // An empty replacement is a deletion. Deleting the first character of text such as "5.3"
        // returns "0", so the field shows "0.3" instead of ".3".
        if (replacement.isEmpty()) {
            if (dstart == 0 && oldValue.indexOf(decimalSeparator, startIndex = 0, ignoreCase = false) == 1) {
                return "0"
            }
            return ""
        }
        val numberMatcher = numberPattern?.matcher(source)
        if (oldValue.contains(decimalSeparator)) {
            // With a dot already present, a second dot or any non-digit is refused.
            if (numberMatcher?.matches() == true && decimalSeparator != source) {
                val decimalSeparatorIndex = oldValue.indexOf(decimalSeparator, startIndex = 0, ignoreCase = false)
                var i = 0
                var j = oldValue.length - 1
                var isTrim = false
                // Moves i and j inward past characters <= ' ', like trim, so only the trimmed
                // length is measured.
                loop@ while (i <= j) {
                    val isSpaceOrEmpty = oldValue[if (!isTrim) i else j] <= ' '
                    if (!isTrim) {
                        if (!isSpaceOrEmpty) {
                            isTrim = true
                        } else {
                            i++
                        }
                    } else {
                        if (!isSpaceOrEmpty) {
                            break@loop
                        } else {
                            j--
                        }
                    }
                }
                // Trimmed length minus the dot index is the fractional digit count plus one. For
                // "12.34" that is 5 - 2 = 3 > 2, so typing after the dot is refused, while "12.3"
                // gives 2 and is allowed. Typing before the dot is still permitted.
                if (oldValue.subSequence(i, j + 1).toString().length - decimalSeparatorIndex > maxDecimalPlaces && dstart > decimalSeparatorIndex) {
                    return ""
                }
            } else {
                return ""
            }
        } else {
            if (numberMatcher?.matches() != true) {
                return ""
            }
            // A dot typed at the start becomes "0.".
            if (decimalSeparator == source && dstart == 0) {
                return "0.";
            }
            // A "0" typed at position 0 is refused even in an empty field, so a leading zero has
            // to come from typing ".".
            if ("0" == source && dstart == 0) {
                return "";
            }
        }
        val prefix = oldValue.substring(0, dstart)
        val suffix = oldValue.substring(dend, oldValue.length)
        newValue = prefix + replacement + suffix
        var value = 0.0
        // If parsing fails, value stays 0.0 and the edit passes the limit check.
        try {
            value = newValue.toDouble()
        } catch (e: java.lang.NumberFormatException) {
            e.printStackTrace()
        }
        if (value > 99999999.99) {
            this.showError.invoke()
            // Returns the replaced slice of dest, so the text stays as it was; for a pure
            // insertion this slice is empty.
            return dest?.subSequence(dstart, dend) ?: ""
        } else {
            this.showNull.invoke()
        }
        return replacement
    }
}
