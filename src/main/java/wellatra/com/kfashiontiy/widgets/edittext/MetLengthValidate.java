/*
 * Length validator for the material edit text library. A comparison mode and a bound are fixed at
 * construction, and isValid applies that comparison to the current text length.
 */
package wellatra.com.kfashiontiy.widgets.edittext;

/**
 * Description: 长度检测器 <br>
 * Function: MetLengthValidate <br>
 *
 */
public class MetLengthValidate extends com.rengwuxian.materialedittext.validation.METValidator {

    int maxLength;
    /**
     * Chooses the comparison: gt needs a length above maxLength, lt accepts lengths up to and
     * including maxLength, and et needs an exact match.
     */
    RatioWay ratioWay;

    public enum RatioWay{
        gt,lt,et
    }
    /**
     * Constructor for MetLengthValidate.
     *
     * @param errorMessage The error message.
     */
    public MetLengthValidate(RatioWay ratioWay, int maxLength, String errorMessage) {
        super(errorMessage);
        this.maxLength = maxLength;
        this.ratioWay = ratioWay;
    }

    @Override
    public boolean isValid(final CharSequence text, final boolean isEmpty) {
        // Stays false unless the chosen case passes. With maxLength 6, a 6-character text passes
        // lt and et but fails gt. The isEmpty flag is not consulted.
        boolean isValid = false;
        switch (ratioWay){
            case gt:
                if(text.length() > maxLength){
                    isValid = true;
                }
                break;
            case lt:
                if(text.length() <= maxLength){
                    isValid = true;
                }
                break;
            case et:
                if(text.length() == maxLength){
                    isValid = true;
                }

                break;
        }
        return isValid;
    }
}
