/*
 * Wraps one address id into a request string: buildRequest writes it under addressId and returns
 * what the inherited buildRequestJson makes of that object.
 */
package com.ixlenor.falibrary.web.parse.request;

import android.content.Context;

import com.ixlenor.falibrary.web.callback.RequestBuilder;
import com.google.gson.JsonObject;

public class DeleteAddressRequest extends RequestBuilder {

    public String addressId = "";

    public DeleteAddressRequest(String addressId) {
        this.addressId = addressId;
    }

    @Override
    public String buildRequest(Context context) {
        JsonObject object = new JsonObject();
        object.addProperty("addressId", addressId);
        return buildRequestJson(context, object);
    }
}
