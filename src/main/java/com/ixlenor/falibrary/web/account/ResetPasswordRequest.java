/*
 * Turns a password reset into a request string: buildRequest writes the stored emailAddress,
 * verifyCode and newPassword under keys of the same names and returns what the inherited
 * buildRequestJson makes of that object.
 */
package com.ixlenor.falibrary.web.account;

import android.content.Context;

import com.ixlenor.falibrary.web.callback.RequestBuilder;
import com.google.gson.JsonObject;

public class ResetPasswordRequest extends RequestBuilder {

    public String emailAddress = "";
    public String verifyCode = "";
    public String newPassword = "";

    /**
     * A null argument replaces the empty default, and Gson then writes that key as a JSON null.
     */
    public ResetPasswordRequest(String emailAddress, String verifyCode, String newPassword) {
        this.emailAddress = emailAddress;
        this.verifyCode = verifyCode;
        this.newPassword = newPassword;
    }

    @Override
    public String buildRequest(Context context) {
        JsonObject object = new JsonObject();
        object.addProperty("emailAddress", emailAddress);
        object.addProperty("verifyCode", verifyCode);
        object.addProperty("newPassword", newPassword);
        return buildRequestJson(context, object);
    }
}
