/*
 * Stores the full-cut rule list under one key. rules reads it afresh on each call and is empty
 * when unset; setRules returns the cache for chaining.
 */
package app.store

import com.ixlenor.falibrary.entry.others.GlobalFullCut

class FullCutCache : BaseCache() {

    private var rulesKey: String = "key_fullcut_rules"

    val rules: MutableList<GlobalFullCut>
        get() {
            return read(rulesKey, ArrayList<GlobalFullCut>())
        }

    fun setRules(rules: List<GlobalFullCut>): FullCutCache {
        write(rulesKey, rules)
        return this
    }
}
