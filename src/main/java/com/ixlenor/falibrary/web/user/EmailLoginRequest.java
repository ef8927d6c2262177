/*
 * Turns an email login into a request string: buildRequest writes the stored emailAddress and
 * password under keys of the same names and returns what the inherited buildRequestJson makes of
 * that object.
 */
package com.ixlenor.falibrary.web.user;

import android.content.Context;

import com.ixlenor.falibrary.web.callback.RequestBuilder;
import com.google.gson.JsonObject;

public class EmailLoginRequest extends RequestBuilder {

    public String emailAddress = "";
    public String password = "";

    public EmailLoginRequest(String emailAddress, String password) {
        this.emailAddress = emailAddress;
        this.password = password;
    }

    @Override
    public String buildRequest(Context context) {
        JsonObject object = new JsonObject();
        object.addProperty("emailAddress", emailAddress);
        object.addProperty("password", password);
        return buildRequestJson(context, object);
    }
}
