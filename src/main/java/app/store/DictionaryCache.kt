/*
 * Holds lookup data under separate keys: countries, the home stand room, refund reasons, the
 * Stripe public key and price unit descriptors. Each getter reads the store on every call. The
 * defaults are an empty list, a new KStandRoom or an empty string.
 */
package app.store

import com.ixlenor.falibrary.entry.order.OrderRefundReason
import com.ixlenor.falibrary.entry.others.TiyCountry
import com.ixlenor.falibrary.entry.product.ProductDescriptor
import com.ixlenor.falibrary.entry.stand.KStandRoom

class DictionaryCache : BaseCache() {

    private val countriesKey: String = "key_dic_countries"
    private val standRoomKey: String = "key_home_stand_room"
    private val reasonsKey: String = "key_dic_operation_reasons"
    private val stripeKeyName: String = "key_stripe_public_key"
    private val priceUnitsKey: String = "key_dic_price_units"

    val countries: MutableList<TiyCountry>
        get() {
            return read(countriesKey, ArrayList<TiyCountry>())
        }

    /**
     * With no stored countries this returns a blank TiyCountry rather than null. With a stored
     * list it returns the first country whose code equals code, or null when code is null, empty
     * or unmatched.
     */
    fun findCountry(code: String?): TiyCountry? {
        // Read once into a local so the loop does not reread the store.
        val countries = countries
        if (countries.isNotEmpty()) {
            for (country in countries) {
                if (!code.isNullOrEmpty() && code == country.code) {
                    return country
                }
            }
            return null
        } else {
            return TiyCountry()
        }

    }

    val standRoom: KStandRoom
        get() {
            return read(standRoomKey, KStandRoom())
        }

    val refundReasons: MutableList<OrderRefundReason>
        get() {
            return read(reasonsKey, ArrayList<OrderRefundReason>())
        }

    val stripePublicKey: String
        get() {
            return read(stripeKeyName, "")
        }

    /**
     * Returns the label of the first descriptor whose level matches, or "piece" when none does.
     * For example, level 2 with only level-1 descriptors stored gives "piece".
     */
    fun getUnitName(level: Int): String {
        var name = "piece"
        // The labelled break stops at the first match, so a later descriptor with the same level
        // is ignored.
        todo@ for (descriptor in priceUnits) {
            if (descriptor.level == level) {
                name = descriptor.label
                break@todo
            }
        }
        return name
    }

    val priceUnits: MutableList<ProductDescriptor>
        get() {
            return read(priceUnitsKey, ArrayList<ProductDescriptor>())
        }

    fun setCountries(countrys: MutableList<TiyCountry>) {
        write(countriesKey, countrys)
    }

    fun setStandRoom(standRoom: KStandRoom) {
        write(standRoomKey, standRoom)
    }

    fun setRefundReasons(operationReasons: List<OrderRefundReason>) {
        write(reasonsKey, operationReasons)
    }

    fun setStripePublicKey(key: String) {
        write(stripeKeyName, key)
    }

    fun setPriceUnits(priceUnits: MutableList<ProductDescriptor>) {
        write(priceUnitsKey, priceUnits)
    }
}
