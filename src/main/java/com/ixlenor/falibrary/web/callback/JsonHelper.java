/*
 * Static typed readers for keys of a JsonObject, usable by subclasses and by classes in this
 * package. A key holding JSON null still counts as present, so the typed getter runs on it instead
 * of returning the default.
 */
package com.ixlenor.falibrary.web.callback;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Typed readers for a JsonObject. Each falls back to its default (0, 0.0 or 0L) when json.has(key)
 * is false; getJson2String falls back to "" and getJson2Json to JsonNull.INSTANCE.
 */
public class JsonHelper {

    protected static double getJson2Double(JsonObject json, String key) {
        return getJson2Double(json, key, 0.0);
    }

    protected static double getJson2Double(JsonObject json, String key, double def) {
        return json.has(key) ? json.get(key).getAsDouble() : def;
    }

    protected static int getJson2Int(JsonObject json, String key) {
        return getJson2Int(json, key, 0);
    }

    protected static int getJson2Int(JsonObject json, String key, int def) {
        // The value must be convertible: a number such as 2.5 truncates to 2, and a non-numeric
        // string throws NumberFormatException instead of giving the default.
        return json.has(key) ? json.get(key).getAsInt() : def;
    }

    protected static JsonElement getJson2Json(JsonObject json, String key) {
        // Callers always get a non-null JsonElement: an absent key yields JsonNull.INSTANCE, so
        // they can test isJsonNull instead of checking for null.
        return json.has(key) ? json.get(key) : JsonNull.INSTANCE;
    }

    protected static long getJson2Long(JsonObject json, String key) {
        return getJson2Long(json, key, 0L);
    }

    protected static long getJson2Long(JsonObject json, String key, long def) {
        return json.has(key) ? json.get(key).getAsLong() : def;
    }

    protected static String getJson2String(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : "";
    }
}
