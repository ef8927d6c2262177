/*
 * Translates strings through the shared translator in TTranslateUtils and remembers each result in
 * an LruCache keyed by the source text. Results arrive through callbacks. The callback runs at
 * once when translation is disabled or skipped or the text is cached, and otherwise when the ML
 * Kit task finishes. translateView and translateList are built on translateText, and the trailing
 * overloads only forward to them.
 */
package wellatra.com.kfashiontiy.translate.impls

import android.util.LruCache
import android.widget.TextView
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import wellatra.com.kfashiontiy.translate.TTranslateUtils
import java.util.Locale

class TCacheTranslator(sizeMb: Int) : BaseTranslator() {
    private val cache: LruCache<String, String>

    init {
        // sizeOf is not overridden, so each entry counts as 1 and the limit is an entry count:
        // sizeMb 1 allows 1,048,576 entries.
        cache = LruCache(sizeMb * 1024 * 1024)
    }

    fun clearCache() {
        cache.evictAll()
    }

    /**
     * Async view translation
     *
     * @param view TextView, to set text
     * @param text Text to translate
     */
    fun translateView(view: TextView?, text: String, toUpper: Boolean = false) {
        if (isTranslationDisabled) {
            // This disabled path still honours toUpper, while translateText's disabled path
            // returns the text unchanged.
            view?.text = if (toUpper) text.uppercase(Locale.getDefault()) else text
            return
        }
        translateText(text, toUpper) { translated: String ->
            view?.text = translated
        }
    }

    /**
     * Async text translation
     *
     * @param text Text to translate
     * @param listener listener for receiving translation result
     */
    fun translateText(text: String, toUpper: Boolean = false, skipTranslation: Boolean = false, listener: (String) -> Unit) {
        if (isTranslationDisabled) {
            // Returned exactly as given; toUpper is ignored on this path.
            listener.invoke(text)
            return
        }
        if (skipTranslation) {
            listener.invoke(text)
            return
        }

        var cached = cache[text]
        if (null == cached) {

            // If no translator exists yet, nothing is called and the listener never fires.
            TTranslateUtils.translator?.translate(text)?.addOnSuccessListener(object : OnSuccessListener<String> {
                override fun onSuccess(translatedText: String) {
                    // The translation is stored before uppercasing, so one entry serves both
                    // upper-case and normal requests.
                    cache.put(text, translatedText)
                    var result = translatedText
                    if (toUpper) result = translatedText.uppercase(Locale.getDefault()) //all string uppercase
                    listener.invoke(result)
                }
            })?.addOnFailureListener(object : OnFailureListener {
                override fun onFailure(exception: Exception) {
                    // On failure the source text is passed back and nothing is cached, so the next
                    // call tries again.
                    listener.invoke(text)
                }
            })
        } else {
            if (toUpper) cached = cached.uppercase(Locale.getDefault()) //all string uppercase
            listener.invoke(cached)
        }
    }

    fun translateList(args: List<String>, setDataString: ((HashMap<String, String>) -> Unit)) {
        val results = HashMap<String, String>()
        // Counts callbacks, which may arrive synchronously (cached or disabled) or later and in
        // any order.
        var done = 0
        // An empty list reports an empty map at once.
        if (args.isEmpty()) setDataString.invoke(results)
        for (text in args) {
            translateText(text) { translated: String? ->
                if (translated != null) {
                    // Duplicate source strings share one key, so ["Hi","Hi"] yields a one-entry
                    // map, but done still reaches 2 and fires the callback.
                    results[text] = translated
                    done++
                    if (done == args.size) {
                        // Each call fills its own map, so a later translateList does not clear the
                        // map passed out.
                        setDataString.invoke(results)
                    }
                }
            }
        }
    }

    // The names callers use for the calls above.
    fun translateTextWithDefaults(text: String, listener: (String) -> Unit) = translateText(text, listener = listener)
    fun translateViewWithDefaults(view: TextView?, text: String) = translateView(view, text)
    fun translateInto(view: TextView?, text: String) = translateView(view, text)
    fun translate(view: TextView?, text: String) = translateView(view, text)
    fun translate(args: List<String>, setDataString: (HashMap<String, String>) -> Unit) = translateList(args, setDataString)

    companion object {
        // Static form that takes the cache explicitly and forwards every flag.
        fun translateTextWithDefaults(cache: TCacheTranslator, text: String, toUpper: Boolean, skipTranslation: Boolean, listener: (String) -> Unit) =
            cache.translateText(text, toUpper, skipTranslation, listener)
    }
}
