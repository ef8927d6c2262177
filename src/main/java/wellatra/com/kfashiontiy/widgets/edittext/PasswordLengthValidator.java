/*
 * Password check for the material edit text library. Text is valid only when it is 6 to 150
 * characters long. The error message comes from a string resource, or from a built-in English text
 * when no context is given.
 */
package wellatra.com.kfashiontiy.widgets.edittext;

import android.content.Context;

import com.ixlenor.fawholesale.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 密码校验  <br>
 * Function: PasswordLengthValidator <br>
 */
public class PasswordLengthValidator extends com.rengwuxian.materialedittext.validation.METValidator {

    /**
     * matches() requires the whole text to fit, so 151 characters fail, and a text with a line
     * break fails because '.' does not match line terminators.
     */
    private final Pattern passwordPattern = Pattern.compile(".{6,150}");

    /**
     * Constructor for PasswordLengthValidator.
     *
     * @param context The context of the validator.
     */
    public PasswordLengthValidator(Context context) {
        super(context != null ? context.getResources().getString(R.string
                .user_password_character) : "Use 6 characters or more for your password.");
    }

    @Override
    public boolean isValid(final CharSequence text, final boolean isEmpty) {
        final Matcher matcher = passwordPattern.matcher(text);
        return matcher.matches();
    }
}
