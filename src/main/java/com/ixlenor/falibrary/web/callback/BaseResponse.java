/*
 * Base for response types that parse the server's JSON envelope into fields, record token timing
 * and return the decrypted payload. The type parameter is the concrete subclass, so self and
 * newInstance return it without casts at call sites. newInstance returns this object unless a
 * subclass overrides it, so withError and fromResponse fill in and return the receiver. Until
 * parseResponse runs, success is false and the numeric fields are 0.
 */
package com.ixlenor.falibrary.web.callback;

import android.content.Context;

import com.ixlenor.falibrary.utils.DeviceUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.core.common.crypto.MessageCipher;
import app.session.ServiceLocator;
import app.store.TokenCache;

/**
 * Response envelope with errorCode, errorMessage, timestamp, tokenPeriod and a msgbody
 * that is decrypted with the device id.
 */
public abstract class BaseResponse<T extends BaseResponse> {

    public boolean success = false;
    public int errorCode;
    public String errorMessage = "";
    public long timestamp = 0;
    public long tokenPeriod = 0;

    public boolean isSuccess() {
        return success;
    }

    public T newInstance() {
        return self();
    }

    @SuppressWarnings("unchecked")
    public T self() {
        return (T) this;
    }

    /**
     * An empty msgbody skips decryption and yields "{}"; otherwise the id from
     * DeviceUtils.getDeviceId is the cipher key, so the result depends on the id this device
     * returns.
     */
    private String decryptMessage(Context ctx, String base64msgbody) {
        if ("".equals(base64msgbody)) {
            return "{}";
        }
        String did = DeviceUtils.getDeviceId(ctx);
        String msg = new MessageCipher(did).decrypt(base64msgbody);
        if ("".equals(msg)) {

        }
        return msg;
    }

    public T withError(int errorCode, String errorMessage) {
        T response = newInstance();
        response.success = false;
        response.errorCode = errorCode;
        response.errorMessage = errorMessage;
        return response;
    }

    protected double getDouble(JsonObject json, String key) {
        return getDouble(json, key, 0);
    }

    protected double getDouble(JsonObject json, String key, double def) {
        // json.has is true for a key holding JSON null, so the default applies only when the key
        // is absent.
        return json.has(key) ? json.get(key).getAsDouble() : def;
    }

    protected int getInt(JsonObject json, String key) {
        return getInt(json, key, 0);
    }

    protected int getInt(JsonObject json, String key, int def) {
        return json.has(key) ? json.get(key).getAsInt() : def;
    }

    protected long getLong(JsonObject json, String key) {
        return getLong(json, key, 0);
    }

    protected long getLong(JsonObject json, String key, long def) {
        return json.has(key) ? json.get(key).getAsLong() : def;
    }

    protected String getString(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : "";
    }

    /**
     * Reads the envelope fields, updates the token cache and returns the decrypted msgbody.
     *
     * @param strResponse
     */
    protected JsonElement parseResponse(Context ctx, String strResponse) {
        JsonParser parser = new JsonParser();
        // getAsJsonObject requires the top-level value to be a JSON object.
        JsonObject json = parser.parse(strResponse).getAsJsonObject();
        errorCode = getInt(json, "errorCode");
        // Only an errorCode of exactly 200 counts as success; a missing errorCode reads as 0 and
        // so counts as a failure.
        success = 200 == errorCode;
        errorMessage = getString(json, "errorMessage");
        timestamp = getLong(json, "timestamp");
        tokenPeriod = getLong(json, "tokenPeriod");
        // The token cache is updated from every parsed envelope, successful or not, and before
        // decryption, so it is already set if the payload then fails to parse.
        TokenCache token_cache = ServiceLocator.Companion.getTokenCache();
        token_cache.setPeriod(tokenPeriod);
        token_cache.setTimestamp(timestamp);
        token_cache.setResponseTimestamp(System.currentTimeMillis());
        String str_msgbody = getString(json,"msgbody");
        str_msgbody = decryptMessage(ctx, str_msgbody);
        // Returns the parsed payload; an absent msgbody becomes an empty object.
        return parser.parse(str_msgbody);
    }

    protected JsonElement parseBaseInfo(Context ctx, String strResponse) {
        return parseResponse(ctx, strResponse);
    }

    /**
     * The parsed payload is discarded here; only the envelope fields on the returned instance
     * remain.
     */
    public BaseResponse fromResponse(Context ctx, String strResponse) {
        T response = newInstance();
        response.parseResponse(ctx, strResponse);
        return response;
    }


}
