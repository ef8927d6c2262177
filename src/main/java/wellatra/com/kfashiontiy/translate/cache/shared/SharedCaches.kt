/*
 * Re-exports TranslationCaches.largeCache as a top-level property whose getter reads it afresh on
 * each access.
 */
package wellatra.com.kfashiontiy.translate.cache.shared

import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

val largeCache get() = TranslationCaches.largeCache
