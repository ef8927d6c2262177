/*
 * Builds the request body for saving a user address: send copies twelve address fields into a Gson
 * object and returns the string that the inherited buildRequestJson makes from it with the given
 * context.
 */
package com.ixlenor.falibrary.web.parse.request

import android.content.Context
import com.ixlenor.falibrary.entry.user.UserAddress
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.JsonObject

class AddressRequest(private val address: UserAddress?): RequestBuilder() {

    fun send(context: Context) : String {
        // No key is skipped: when address or one of its fields is null, addProperty stores
        // JsonNull under that key, so the body always carries all twelve keys. defaltTimeStamp and
        // shippingInfosV38 are not sent.
        val jsonObject = JsonObject()
        jsonObject.addProperty("addressId", address?.addressId)
        jsonObject.addProperty("userFullName", address?.userFullName)
        jsonObject.addProperty("isUpdateToDefault", address?.isUpdateToDefault)
        jsonObject.addProperty("userPhoneNumber", address?.userPhoneNumber)
        jsonObject.addProperty("countryName", address?.countryName)
        jsonObject.addProperty("state", address?.state)
        jsonObject.addProperty("countryCode", address?.countryCode)
        jsonObject.addProperty("postalCode", address?.postalCode)
        jsonObject.addProperty("cityName", address?.cityName)
        jsonObject.addProperty("streetAddress", address?.streetAddress)
        jsonObject.addProperty("unit", address?.unit)
        jsonObject.addProperty("countryPhoneCode", address?.countryPhoneCode)
        return buildRequestJson(context, jsonObject);
    }

}
