/*
 * A VIP type with no fields, referenced by UserInfo through its nullable userVIP property.
 */
package com.ixlenor.falibrary.entry.user

class UserVip {

    fun setStatus(status: Int) {

    }

    fun setVipName(name: String) {

    }

    fun setVipDuration(duration: Int) {

    }

    fun setVipPrice(price: Double) {

    }

    fun setVipDiscount(value: Double) {

    }

}
