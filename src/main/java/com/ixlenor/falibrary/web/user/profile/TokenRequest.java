/*
 * Wraps one token into a request string through the inherited buildRequestJson.
 */
package com.ixlenor.falibrary.web.user.profile;

import android.content.Context;

import com.ixlenor.falibrary.web.callback.RequestBuilder;
import com.google.gson.JsonObject;

public class TokenRequest extends RequestBuilder {

    private String token = null;

    public TokenRequest(String token) {
        // Mapping null to an empty string keeps the token key a JSON string rather than a JSON
        // null.
        this.token = (token == null)? "" : token;
    }

    @Override
    public String buildRequest(Context context) {
        JsonObject object = new JsonObject();
        object.addProperty("token", token);
        return buildRequestJson(context, object);
    }
}
