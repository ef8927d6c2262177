package wellatra.com.kfashiontiy.widgets.edittext;

import android.content.Context;

import com.ixlenor.fawholesale.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 邮件地址校验 <br>
 * Function: EmailValidator <br>
 */
public class EmailValidator extends com.rengwuxian.materialedittext.validation.METValidator {

    private final Pattern emailPattern = Pattern.compile(".{1,}@.{1,}\\..{1,}");

    /**
     * Constructor for EmailValidator.
     *
     * @param context The context used to load the error message.
     */
    public EmailValidator(Context context) {
        // Without a context, a fixed English message is used instead.
        super(context != null ? context.getResources().getString(R.string
                .user_email_error) : "Something's wrong with your email address.");
    }

    @Override
    public boolean isValid(final CharSequence text, final boolean isEmpty) {
        final Matcher matcher = emailPattern.matcher(text);
        return matcher.matches();
    }
}
