package com.ixlenor.falibrary.web.others.version;

import android.content.Context;

import com.ixlenor.falibrary.entry.others.AppVersion;
import com.ixlenor.falibrary.web.callback.BaseResponse;
import com.google.gson.JsonObject;

public class AppVersionResponse extends BaseResponse {

    public AppVersion appVersion;

    public static AppVersionResponse fromResponse5(Context context, String result) {
        AppVersionResponse response = new AppVersionResponse();
        JsonObject jsonObject = response.parseResponse(context, result).getAsJsonObject();

        response.appVersion = response.parseVersion(jsonObject.getAsJsonObject("appVersion"));
        return response;
    }

    /**
     * A missing appVersion object still yields a non-null AppVersion with default field values.
     * Callers get an object either way.
     */
    private AppVersion parseVersion(JsonObject obj) {
        AppVersion version = new AppVersion();
        if (obj != null) {
            version.setVersionName(obj.I("versionName").r());
            version.setUrl(obj.I("url").r());
            version.setCurrentVersion(obj.I("currentVersion").j());
            version.setDescription(obj.I("description").r());
            version.setForceUpdate(obj.I("forceUpdate").j());
            version.setHtmlContent(obj.I("htmlContent").r());
        }
        return version;
    }

    /**
     * This returns this instance, not a new response.
     */
    @Override
    public BaseResponse newInstance() {
        return asSelf();
    }

    public AppVersionResponse asSelf() {
        return this;
    }
}
