/*
 * Adds one validator instance to each given edit text and skips null entries, so several fields
 * share a single rule.
 */
package wellatra.com.kfashiontiy.widgets.edittext;

/**
 * Description: Validator绑定器  <br>
 * Function: ValidatorBinder <br>
 */
public class ValidatorBinder {

    public static void addValidator(com.rengwuxian.materialedittext.validation.METValidator validator, TiyEditText... tiyEditTexts){
        for(TiyEditText et : tiyEditTexts){
            if(et != null){
                et.addValidator(validator);
            }
        }
    }
}
