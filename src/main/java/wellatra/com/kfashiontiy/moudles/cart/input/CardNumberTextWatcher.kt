/*
 * Formats a card number field into groups of four separated by spaces as the user types.
 * beforeTextChanged keeps the text from before each edit, so afterTextChanged can tell deletions
 * from insertions. The 19-character cap fits 16 digits and three separators.
 */
package wellatra.com.kfashiontiy.moudles.cart.input

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText

class CardNumberTextWatcher(private val editText: EditText) : TextWatcher {

    private var separator: String = " "

    init {
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(19))
    }

    private var previousText = ""

    override fun afterTextChanged(editable: Editable?) {
        var text = editable.toString()
        // Deletions are left as they are
        if(previousText.length > text.length) {
            return
        } else if (text.length == 4 || text.length == 9 || text.length == 14) {
            // Separate the number into groups of four digits
            text += separator
        } else if (text.length > 19) {
            text = previousText
        }
        // The watcher is detached while it rewrites the field so that setText does not re-enter
        // afterTextChanged. The caret then moves to the end, e.g. "1234" becomes "1234 " with the
        // caret after the space.
        editText.removeTextChangedListener(this)
        editText.setText(text)
        editText.setSelection(text.length)
        editText.addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        previousText = s.toString()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
