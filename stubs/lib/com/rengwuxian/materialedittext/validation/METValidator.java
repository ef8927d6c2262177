// Stand-in for MaterialEditText (com.rengwuxian.materialedittext:library, served only as a support-library build):
// validation.METValidator.
package com.rengwuxian.materialedittext.validation;

/** A check of a MaterialEditText's text, with the error shown when it fails. */
public abstract class METValidator {
    protected String errorMessage;

    public METValidator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** @return whether text passes; isEmpty tells whether the text is empty */
    public abstract boolean isValid(CharSequence text, boolean isEmpty);
}
