package wellatra.com.kfashiontiy.widgets.edittext

import android.content.Context
import android.util.AttributeSet
import com.rengwuxian.materialedittext.MaterialEditText

/**
 * The app's text field: a MaterialEditText (floating label, validators, character limit) whose
 * check before a form is sent is checkInput.
 */
open class TiyEditText(context: Context, attrs: AttributeSet?) : MaterialEditText(context, attrs) {

    /**
     * Runs the field's validators; the first that fails shows its message and makes this false.
     */
    fun checkInput(): Boolean {
        return validate()
    }
}
