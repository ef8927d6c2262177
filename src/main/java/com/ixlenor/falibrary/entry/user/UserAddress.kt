/*
 * A serializable shipping address whose equality and hash use only addressId. toAddressString
 * joins the street, optional unit, city, state, country and postal code into one display line.
 */
package com.ixlenor.falibrary.entry.user

import com.ixlenor.falibrary.entry.others.TiyShippingInfoV38
import java.io.Serializable

class UserAddress : Serializable{

    var addressId: String = ""

    /** al bir isim */
    var userFullName: String = ""

    var userPhoneNumber: String = ""

    var countryName: String = ""

    var state: String = ""

    /** ulkenin kody USA yaly */
    var countryCode: String = ""

    var postalCode: String = ""

    var cityName: String = ""

    var streetAddress: String = ""

    var unit: String = ""

    var shippingInfosV38: List<TiyShippingInfoV38> = ArrayList()

    var defaltTimeStamp: Long = 0

    var countryPhoneCode: String = ""

    var isUpdateToDefault: Boolean = false


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as UserAddress
        return addressId == other.addressId
    }

    override fun hashCode(): Int {
        return addressId.hashCode()
    }

    /**
     * Each part gets a trailing comma and space, but the unit is skipped when empty. Trim only
     * removes the space after postalCode, e.g. "1 Main St, Springfield, IL, USA, 62701". Other
     * empty fields still leave their comma.
     */
    fun toAddressString(): String {
        var ad = ""
        ad += "$streetAddress, "
        ad += if (unit.isNotEmpty()) "$unit, " else ""
        ad += "$cityName, "
        ad += "$state, "
        ad += "$countryName, "
        ad += "$postalCode "
        return ad.trim()
    }

    /**
     * Prints only the name and the default-related fields, not the address lines.
     */
    override fun toString(): String {
        return "UserAddress(userFullName='$userFullName', defaltTimeStamp=$defaltTimeStamp, isUpdateToDefault=$isUpdateToDefault)"
    }


}
