package wellatra.com.kfashiontiy.translate.cache

import wellatra.com.kfashiontiy.translate.impls.TCacheTranslator

class TranslationCaches {
    companion object {
        /**
         * Process-wide caches shared by every caller; entries stay until clearCache.
         */
        val smallCache: TCacheTranslator = TCacheTranslator(1)
        val largeCache: TCacheTranslator = TCacheTranslator(4)
    }
}
