/*
 * Turns a password change into a request string: buildRequest writes the two stored passwords
 * under oldPassword and newPassword and returns what the inherited buildRequestJson makes of that
 * object.
 */
package com.ixlenor.falibrary.web.account;

import android.content.Context;

import com.ixlenor.falibrary.web.callback.RequestBuilder;
import com.google.gson.JsonObject;

public class ChangePasswordRequest extends RequestBuilder {

    public String oldPassword = "";
    public String newPassword = "";

    public ChangePasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public String buildRequest(Context context) {
        JsonObject object = new JsonObject();
        object.addProperty("oldPassword", oldPassword);
        object.addProperty("newPassword", newPassword);
        return buildRequestJson(context, object);
    }
}
