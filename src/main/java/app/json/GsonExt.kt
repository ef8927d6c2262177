/*
 * Reads typed values from a Gson JsonObject by key, giving false, zero or an empty string when the
 * key is absent instead of throwing. The y-prefixed functions hold that logic, and the getX
 * extensions and object-first getX functions below only forward to them, so all three spellings
 * behave alike.
 */
package app.json

import com.google.gson.JsonObject

fun JsonObject.yBoolean(key:String):Boolean{
    if(has(key)){
        // has() only checks that the key exists, so a key mapped to JSON null still reaches the
        // accessor, and Gson's JsonNull accessors throw UnsupportedOperationException rather than
        // yielding the default.
        return get(key).asBoolean
    }

    return false
}

fun JsonObject.yDouble(key:String):Double{
    if(has(key)){
        return get(key).asDouble
    }
    return 0.0
}

fun JsonObject.yFloat(key:String):Float{
    if(has(key)){
        return get(key).asFloat
    }
    return 0.0f
}

fun JsonObject.yInt(key:String):Int{
    if(has(key)){
        // Gson parses string values too, so {"n":"12"} gives 12, while {"n":"abc"} throws
        // NumberFormatException; only a missing key gives 0.
        return get(key).asInt
    }
    return 0
}

fun JsonObject.yLong(key:String):Long{
    if(has(key)){
        return get(key).asLong
    }
    return 0L
}

fun JsonObject.yString(key:String):String{
    if(has(key)){
        return get(key).asString
    }
    return ""
}

/**
 * The same getters under the names the parsers call, as extensions (`obj.getString("k")`) and
 * with the object first (`getString(obj, "k")`).
 */
fun JsonObject.getBoolean(key: String): Boolean = yBoolean(key)
fun JsonObject.getDouble(key: String): Double = yDouble(key)
fun JsonObject.getFloat(key: String): Float = yFloat(key)
fun JsonObject.getInt(key: String): Int = yInt(key)
fun JsonObject.getLong(key: String): Long = yLong(key)
fun JsonObject.getString(key: String): String = yString(key)

/**
 * Without distinct JVM names these would clash with the extensions above, since both compile to a
 * static getBoolean(JsonObject, String) in the same file class; Kotlin callers still write
 * getBoolean(obj, key).
 */
@JvmName("getBooleanOf") fun getBoolean(obj: JsonObject, key: String): Boolean = obj.yBoolean(key)
@JvmName("getDoubleOf") fun getDouble(obj: JsonObject, key: String): Double = obj.yDouble(key)
@JvmName("getFloatOf") fun getFloat(obj: JsonObject, key: String): Float = obj.yFloat(key)
@JvmName("getIntOf") fun getInt(obj: JsonObject, key: String): Int = obj.yInt(key)
@JvmName("getLongOf") fun getLong(obj: JsonObject, key: String): Long = obj.yLong(key)
@JvmName("getStringOf") fun getString(obj: JsonObject, key: String): String = obj.yString(key)
