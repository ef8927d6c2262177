package wellatra.com.kfashiontiy.widgets.edittext;

import android.content.Context;

/**
 * Description: 非空检测器 <br>
 * Function: NonEmptyValidator <br>
 */
public class NonEmptyValidator extends com.rengwuxian.materialedittext.validation.METValidator {

    /**
     * Constructor for NonEmptyValidator.
     *
     * @param errorMessage The error message.
     */
    public NonEmptyValidator(String errorMessage) {
        super(errorMessage);
    }



    @Override
    public boolean isValid(final CharSequence text, final boolean isEmpty) {
        // Whitespace-only input such as "   " counts as empty.
        return !isEmpty && text.toString().trim().length() > 0;
    }

    /**
     * The context is ignored.
     */
    public NonEmptyValidator(Context context) {
        super("");
    }
}
