/*
 * Stores the currency list and the chosen currency. The chosen one is also held in a companion
 * field shared by all instances, so once set, current returns it without a store read.
 */
package app.store

import com.ixlenor.falibrary.entry.KCurrency

class CurrencyCache : BaseCache() {
    companion object {
        private var currentCache: KCurrency? = null
    }

    private val currenciesKey: String = "key_currency_infos"
    private val currentKey: String = "key_currency_current"

    val currencies: MutableList<KCurrency>
        get() {
            return read(currenciesKey, ArrayList<KCurrency>())
        }

    val current: KCurrency?
        get() {
            if (currentCache != null) return currentCache
            return read<KCurrency?>(currentKey, null)
        }

    fun setCurrencies(currencies: MutableList<KCurrency>): CurrencyCache {
        write(currenciesKey, currencies)
        // Replacing the list drops the in-memory choice, so current next reads the stored value
        // again.
        currentCache = null
        return this
    }

    fun setCurrent(currency: KCurrency): CurrencyCache {
        write(currentKey, currency)
        currentCache = currency
        return this
    }
}
