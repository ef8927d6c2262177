package com.ixlenor.falibrary.web.callback;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Typed readers for a JsonObject. Each falls back to its default (0, 0.0 or 0L) when json.M(key)
 * is false; getString falls back to "" and getObject to JsonNull.a.
 */
public class JsonHelper {

    protected static double getDouble(JsonObject json, String key) {
        return getDouble(json, key, 0.0);
    }

    protected static double getDouble(JsonObject json, String key, double def) {
        return json.M(key) ? json.I(key).h() : def;
    }

    protected static int getInt(JsonObject json, String key) {
        return getInt(json, key, 0);
    }

    protected static int getInt(JsonObject json, String key, int def) {
        return json.M(key) ? json.I(key).j() : def;
    }

    protected static JsonElement getObject(JsonObject json, String key) {
        return json.M(key) ? json.I(key) : JsonNull.a;
    }

    protected static long getLong(JsonObject json, String key) {
        return getLong(json, key, 0L);
    }

    protected static long getLong(JsonObject json, String key, long def) {
        return json.M(key) ? json.I(key).o() : def;
    }

    protected static String getString(JsonObject json, String key) {
        return json.M(key) ? json.I(key).r() : "";
    }
}
