/*
 * Parses the app version reply into one AppVersion. parse gets the body object from the inherited
 * parseResponse and passes its appVersion object to parseVersion.
 */
package com.ixlenor.falibrary.web.others.version;

import android.content.Context;

import com.ixlenor.falibrary.entry.others.AppVersion;
import com.ixlenor.falibrary.web.callback.BaseResponse;
import com.google.gson.JsonObject;

public class AppVersionResponse extends BaseResponse {

    public AppVersion appVersion;

    public static AppVersionResponse parse(Context context, String result) {
        AppVersionResponse response = new AppVersionResponse();
        JsonObject jsonObject = response.parseResponse(context, result).getAsJsonObject();

        response.appVersion = response.parseVersion(jsonObject.getAsJsonObject("appVersion"));
        return response;
    }

    /**
     * A missing appVersion object still yields an AppVersion with no setters called, so the field
     * is never null. When the object is present, all six keys are read unconditionally, so each is
     * expected to hold a value. currentVersion and forceUpdate are read as ints and the other four
     * as strings.
     */
    private AppVersion parseVersion(JsonObject obj) {
        AppVersion version = new AppVersion();
        if (obj != null) {
            version.setVersionName(obj.get("versionName").getAsString());
            version.setUrl(obj.get("url").getAsString());
            version.setCurrentVersion(obj.get("currentVersion").getAsInt());
            version.setDescription(obj.get("description").getAsString());
            version.setForceUpdate(obj.get("forceUpdate").getAsInt());
            version.setHtmlContent(obj.get("htmlContent").getAsString());
        }
        return version;
    }

    @Override
    public BaseResponse newInstance() {
        return asSelf();
    }

    public AppVersionResponse asSelf() {
        return this;
    }
}
