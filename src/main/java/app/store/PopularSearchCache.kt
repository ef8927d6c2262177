/*
 * Stores the popular search words under one key; the setter returns the cache typed as BaseCache.
 */
package app.store

class PopularSearchCache : BaseCache() {

    private var popularKey: String = "key_search_popular"

    fun getPopularWords(): MutableList<String> {
        return read(popularKey, ArrayList<String>())
    }

    fun setPopularWords(hotWords: MutableList<String>): BaseCache {
        write(popularKey, hotWords)
        return this
    }
}
