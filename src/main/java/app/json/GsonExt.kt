package app.json

import com.google.gson.JsonObject

/**
 * Each helper returns a zero-like default (false, zero or empty string) only when the key is
 * absent; a present value that cannot convert still throws.
 */
fun JsonObject.yBoolean(key:String):Boolean{
    if(has(key)){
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
