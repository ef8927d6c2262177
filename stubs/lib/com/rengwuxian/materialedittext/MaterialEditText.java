// Stand-in for MaterialEditText (com.rengwuxian.materialedittext:library, served only as a support-library build):
// MaterialEditText.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.rengwuxian.materialedittext.validation.METValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * An EditText with a floating label above the text, its error below it (instead of a popup), a
 * helper text in the same place while there is no error, a character counter when a maximum is
 * set, and validators that validate() runs.
 */
public class MaterialEditText extends AppCompatEditText {
    private final List<METValidator> validators = new ArrayList<>();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence floatingLabelText;
    private boolean floatingLabelAlwaysShown;
    private CharSequence errorText;
    private CharSequence helperText;
    private Integer helperTextColor;
    private boolean helperTextAlwaysShown;
    private int maxCharacters;
    private int innerPaddingLeft;
    private int innerPaddingTop;
    private int innerPaddingRight;
    private int innerPaddingBottom;
    private int extraPaddingTop;
    private int extraPaddingBottom;

    public MaterialEditText(Context context) {
        this(context, null);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * Unlike the library, which reads its own XML attributes (floating label, helper text, maximum
     * characters, colours and the like) in its constructor, this stub passes attrs only to
     * AppCompatEditText, so those settings take effect only through the setters.
     */
    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        labelPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        extraPaddingTop = (int) (labelPaint.getFontSpacing() + 4 * context.getResources().getDisplayMetrics().density);
        extraPaddingBottom = extraPaddingTop;
        innerPaddingLeft = getPaddingLeft();
        innerPaddingTop = getPaddingTop();
        innerPaddingRight = getPaddingRight();
        innerPaddingBottom = getPaddingBottom();
        applyPaddings();
    }

    private void applyPaddings() {
        super.setPadding(innerPaddingLeft, innerPaddingTop + extraPaddingTop, innerPaddingRight,
                innerPaddingBottom + extraPaddingBottom);
    }

    /** Sets the padding around the text, inside the room kept for the label and the bottom line. */
    public void setPaddings(int left, int top, int right, int bottom) {
        innerPaddingLeft = left;
        innerPaddingTop = top;
        innerPaddingRight = right;
        innerPaddingBottom = bottom;
        applyPaddings();
    }

    public MaterialEditText addValidator(METValidator validator) {
        validators.add(validator);
        return this;
    }

    public List<METValidator> getValidators() {
        return validators;
    }

    /**
     * Runs the validators in order; the first that fails sets its message as the error.
     * @return whether every validator passed (the error is cleared then)
     */
    public boolean validate() {
        CharSequence text = getText() == null ? "" : getText();
        boolean isEmpty = text.length() == 0;
        for (METValidator validator : validators) {
            if (!validator.isValid(text, isEmpty)) {
                setError(validator.getErrorMessage());
                return false;
            }
        }
        setError(null);
        return true;
    }

    public void setFloatingLabelText(CharSequence text) {
        floatingLabelText = text;
        invalidate();
    }

    public CharSequence getFloatingLabelText() {
        return floatingLabelText;
    }

    public void setFloatingLabelAlwaysShown(boolean alwaysShown) {
        floatingLabelAlwaysShown = alwaysShown;
        invalidate();
    }

    public void setMaxCharacters(int max) {
        maxCharacters = max;
        invalidate();
    }

    public int getMaxCharacters() {
        return maxCharacters;
    }

    public void setHelperText(CharSequence helperText) {
        this.helperText = helperText;
        invalidate();
    }

    public CharSequence getHelperText() {
        return helperText;
    }

    public void setHelperTextColor(int color) {
        helperTextColor = color;
        invalidate();
    }

    /** Whether the helper text shows while the field has no focus too. */
    public void setHelperTextAlwaysShown(boolean alwaysShown) {
        helperTextAlwaysShown = alwaysShown;
        invalidate();
    }

    @Override
    public void setError(CharSequence error) {
        errorText = error;
        invalidate();
    }

    @Override
    public CharSequence getError() {
        return errorText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getScrollX() + innerPaddingLeft;
        int right = getScrollX() + getWidth() - innerPaddingRight;
        boolean hasText = getText() != null && getText().length() > 0;
        // The label appears or vanishes at once when text is typed or cleared, where the library
        // animates it in and out.
        if (floatingLabelText != null && (hasText || floatingLabelAlwaysShown)) {
            labelPaint.setColor(getCurrentHintTextColor());
            canvas.drawText(floatingLabelText.toString(), left, innerPaddingTop - labelPaint.ascent(), labelPaint);
        }
        int bottomLineY = getScrollY() + getHeight() - innerPaddingBottom - extraPaddingBottom;
        float baseline = bottomLineY - labelPaint.ascent() + 2;
        if (errorText != null) {
            labelPaint.setColor(Color.rgb(229, 57, 53));
            canvas.drawText(errorText.toString(), left, baseline, labelPaint);
        } else if (helperText != null && (helperTextAlwaysShown || hasFocus())) {
            labelPaint.setColor(helperTextColor != null ? helperTextColor : getCurrentHintTextColor());
            canvas.drawText(helperText.toString(), left, baseline, labelPaint);
        }
        if (maxCharacters > 0) {
            int count = hasText ? getText().length() : 0;
            labelPaint.setColor(count > maxCharacters ? Color.rgb(229, 57, 53) : getCurrentHintTextColor());
            String counter = count + " / " + maxCharacters;
            canvas.drawText(counter, right - labelPaint.measureText(counter), baseline, labelPaint);
        }
    }
}
