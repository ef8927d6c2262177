package com.ixlenor.falibrary.utils

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

object JsonUtils {
    fun isValidArray(array: JsonArray?): Boolean = array != null && !array.isJsonNull

    fun isValidObject(obj: JsonObject?): Boolean = obj != null && !obj.isJsonNull

    /** Null, JSON null, an empty object and an empty array are empty. */
    fun isEmpty(element: JsonElement?): Boolean = when {
        element == null || element.isJsonNull -> true
        element.isJsonObject -> element.asJsonObject.size() == 0
        element.isJsonArray -> element.asJsonArray.size() == 0
        else -> false
    }

    fun isNotEmpty(array: JsonArray?): Boolean = !isEmpty(array)

    /** "1&ok" gives ["1", "ok"]: the values a callback URL carries in its host, in order. */
    fun splitParams(host: String): List<String> = host.split("&")
}
