/*
 * Holds two shared TCacheTranslator instances, a small one (limit 1) and a large one (limit 4).
 * Every property and accessor returns one of these same two objects. Clearing the cache through
 * any name therefore clears it for every caller using that instance, and only listCache and the
 * LARGE names reach the large one.
 */
package wellatra.com.kfashiontiy.translate.cache

import wellatra.com.kfashiontiy.translate.impls.TCacheTranslator

class TranslationCaches {
    companion object {
        @JvmField val smallCache: TCacheTranslator = TCacheTranslator(1)
        @JvmField val largeCache: TCacheTranslator = TCacheTranslator(4)

        // The names callers reach the two caches by.
        @JvmField val SMALL_CACHE = smallCache
        @JvmField val LARGE_CACHE = largeCache
        @JvmField val translator = smallCache
        @JvmField val titleCache = smallCache
        fun getSmallCache() = smallCache
        fun smallCache() = smallCache
        fun getLargeCache() = largeCache
        fun largeCache() = largeCache
        fun getTranslator() = smallCache
        fun cacheTranslator() = smallCache
        fun commonTranslator() = smallCache
        fun get() = smallCache
        fun getDefaultCache() = smallCache
        fun pageTranslator() = smallCache
        fun textCache() = smallCache
        fun listCache() = largeCache
    }

    object TranslatorHolder {
        fun getTranslator() = smallCache
    }
}
