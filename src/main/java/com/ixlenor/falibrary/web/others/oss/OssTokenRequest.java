/*
 * Builds a request body with one key, imgType, taken from the OSSUploadImgType's getTypeValue. The
 * inherited buildRequestJson wraps that body.
 */
package com.ixlenor.falibrary.web.others.oss;

import android.content.Context;

import com.ixlenor.falibrary.entry.others.OSSUploadImgType;
import com.ixlenor.falibrary.web.callback.RequestBuilder;
import com.google.gson.JsonObject;

public class OssTokenRequest extends RequestBuilder {

    public OSSUploadImgType imgType;

    public OssTokenRequest(OSSUploadImgType type) {
        this.imgType = type;
    }

    @Override
    public String buildRequestBody(Context context) {
        JsonObject jsonObject = new JsonObject();
        // imgType must be non-null when the body is built, because the constructor does not check
        // it.
        jsonObject.addProperty("imgType", imgType.getTypeValue());
        return buildRequestJson(context, jsonObject);
    }

}
