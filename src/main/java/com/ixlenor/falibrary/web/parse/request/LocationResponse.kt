/*
 * Parses a reply holding city and state lists. parse, called on any instance, creates a fresh
 * LocationResponse and runs the inherited parseResponse on the raw text. It then reads the cities
 * and states arrays through parseCities with parseCity and parseStates with parseState. The
 * resulting lists are stored on that new bean, not on the receiver. If any step throws,
 * parseResponse runs again and lists not yet assigned stay uninitialized.
 */
package com.ixlenor.falibrary.web.parse.request

import android.content.Context
import com.ixlenor.falibrary.entry.others.TiyCity
import com.ixlenor.falibrary.entry.others.TiyState
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.json.getString

class LocationResponse: BaseResponse<LocationResponse>() {

    /**
     * Both lists are lateinit and set only by parse. Cities are assigned first, so a failure while
     * reading states leaves tiyCities set and tiyStates uninitialized.
     */
    lateinit var tiyStates: List<TiyState>
    lateinit var tiyCities: List<TiyCity>

    /**
     * A null object, or one for which isJsonNull holds, yields a TiyCity with only its default field
     * values.
     */
    private fun parseCity(jsonObject: JsonObject?): TiyCity {
        val city = TiyCity()
        if (jsonObject == null || jsonObject.isJsonNull) {
            return city
        }
        city.code = jsonObject.getString("cityId")
        city.countryCode = jsonObject.getString("countryCode")
        city.name = jsonObject.getString("cityName")
        city.stateCode = jsonObject.getString("stateId")
        return city
    }

    private fun parseState(jsonObject: JsonObject?): TiyState {
        val state = TiyState()
        if (jsonObject == null || jsonObject.isJsonNull) {
            return state
        }
        state.countryCode = jsonObject.getString("countryCode")
        state.code = jsonObject.getString("stateId")
        state.name = jsonObject.getString("stateName")
        return state
    }

    /**
     * Returns this same object, not a fresh one.
     */
    override fun newInstance(): LocationResponse {
        return self()
    }

    /**
     * A null array, as getAsJsonArray gives for a missing key, yields an empty list. Each element
     * must be a JSON object, since asJsonObject throws IllegalStateException otherwise, for
     * example on a null entry.
     */
    fun parseCities(jsonArray: JsonArray?): List<TiyCity> {
        val list: MutableList<TiyCity> = ArrayList()
        if (jsonArray == null || jsonArray.isJsonNull) {
            return list
        }
        if (jsonArray.size() > 0) {
            for (element in jsonArray) {
                val city = parseCity(element.asJsonObject)
                list.add(city)
            }
        }
        return list
    }

    fun parseStates(jsonArray: JsonArray?): List<TiyState> {
        val list: MutableList<TiyState> = ArrayList()
        if (jsonArray == null || jsonArray.isJsonNull) {
            return list
        }
        if (jsonArray.size() > 0) {
            for (element in jsonArray) {
                val state = parseState(element.asJsonObject)
                list.add(state)
            }
        }
        return list
    }

    override fun self() : LocationResponse {
        return this
    }

    fun parse(context: Context, totalJson: String) : LocationResponse {
        val bean = LocationResponse()
        try {
            val element = bean.parseResponse(context, totalJson)

            // If cities is present but not an array, getAsJsonArray throws ClassCastException and
            // control moves to the catch block.
            val citiesElement = element.asJsonObject.getAsJsonArray("cities")
            bean.tiyCities = parseCities(citiesElement)

            val statesElement = element.asJsonObject.getAsJsonArray("states")
            bean.tiyStates = parseStates(statesElement)
        }catch (e: Exception) {
            bean.parseResponse(context, totalJson)
        }
        return bean
    }
}
