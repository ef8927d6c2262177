/*
 * Gives translators a flag that is true whenever TTranslateUtils.needTranslation is false.
 */
package wellatra.com.kfashiontiy.translate.impls

import wellatra.com.kfashiontiy.translate.TTranslateUtils

open class BaseTranslator {
    protected val isTranslationDisabled: Boolean
        get() = !TTranslateUtils.needTranslation
}
