/*
 * Formats an expiry field as MM/YY while typing, appending a slash once two characters are
 * entered. beforeTextChanged keeps the prior text so that afterTextChanged skips deletions, and
 * the field is capped at five characters.
 */
package wellatra.com.kfashiontiy.moudles.cart.input

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText

class ExpiryDateTextWatcher(private val editText: EditText) : TextWatcher {

    private var separator: String = "/"

    init {
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(5))
    }

    private var previousText = ""

    override fun afterTextChanged(editable: Editable?) {
        var text = editable.toString()
        // Deletions are left as they are
        if(previousText.length > text.length) {
            return
        } else if (text.length == 2) {
            // Month entered, append the separator before the year
            text += separator
        } else if (text.length > 5) {
            text = previousText
        }
        // The watcher is detached while it rewrites the field so that setText does not fire
        // afterTextChanged again. The caret then moves to the end, e.g. "11" becomes "11/" with
        // the caret after the slash.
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
