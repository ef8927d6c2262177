/*
 * Parses the customs country list. load unwraps the response envelope, then parseCountries appends
 * one TiyCountry per element of the countries array to the countries list, and load returns this
 * instance.
 */
package com.ixlenor.falibrary.web.config

import android.content.Context
import com.ixlenor.falibrary.entry.others.TiyCountry
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.google.gson.JsonArray

/**
 * @description
 * 关税国家列表
 */
class CountryListResponse : BaseResponse<CountryListResponse>() {

    val countries = mutableListOf<TiyCountry>()

    /**
     * 解析可报关的国家列表
     */
    private fun parseCountries(arrayJson: JsonArray?) {
        // A missing countries key gives null from getAsJsonArray, which leaves the list empty.
        if (arrayJson != null && !arrayJson.isJsonNull) {
            for (element in arrayJson) {
                val contentObj = element.asJsonObject
                val country = TiyCountry()
                country.nameCn = getString(contentObj, "countryCn")
                country.name = getString(contentObj, "countryEn")
                country.code = getString(contentObj, "countryCode")
                country.countryImg = getString(contentObj, "countryImg")
                country.countryPhoneCode = getInt(contentObj, "phoneCode")
                // isOpened keeps the raw integer, while isNeedTax below becomes true only for 1.
                country.isOpened = getInt(contentObj, "isOpened")
                country.isNeedTax = getInt(contentObj, "isNeedTax") == 1
                countries.add(country)
            }
        }
    }

    /**
     * Repeated calls append to the same list, so entries from earlier loads stay.
     */
    fun load(context: Context, totalJson: String) : CountryListResponse {
        val infoObj = parseResponse(context, totalJson).asJsonObject
        parseCountries(infoObj.getAsJsonArray("countries"))
        return this
    }

    override fun self(): CountryListResponse {
        return this
    }
}
