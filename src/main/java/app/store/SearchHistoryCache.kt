/*
 * Keeps recent search keywords newest first, with at most historyLimit entries.
 */
package app.store

class SearchHistoryCache : BaseCache() {
    private var historyKey: String = "key_search_history"
    private var historyLimit: Int = 20


    fun addKeyword(keyword: String): BaseCache {
        var history: MutableList<String> = getHistory()
        // A repeated keyword moves to the front instead of appearing twice. With 20 entries,
        // adding a new keyword drops the oldest one at the end.
        if (history.contains((keyword))) {
            history.remove(keyword)
        }
        history.add(0, keyword)
        if (history.size > historyLimit) {
            history.removeLast()
        }
        write(historyKey, history)
        return this
    }

    fun clearHistory() {
        remove(historyKey)
    }

    fun getHistory(): MutableList<String> {
        return read(historyKey, ArrayList<String>())
    }
}
