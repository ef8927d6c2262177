/*
 * Parses the OSS role reply into storage location fields (bucket, folder, CDN name and region
 * name) and, when they are present, a set of STS credentials. parse reads the plain strings with
 * the inherited getString. It then builds an OSSCredential from the stsCredentials object.
 */
package com.ixlenor.falibrary.web.others.oss;

import android.content.Context;

import com.ixlenor.falibrary.entry.others.OSSCredential;
import com.ixlenor.falibrary.web.callback.BaseResponse;
import com.google.gson.JsonObject;

public class OssCredentialResponse extends BaseResponse {

    public String bucketName;
    public String folder;
    public String cdnName;
    public String s3RegionName;

    public OSSCredential credential;

    public static OssCredentialResponse parse(Context context, String result) {
        OssCredentialResponse response = new OssCredentialResponse();
        JsonObject jsonObject = response.parseResponse(context, result).getAsJsonObject();

        response.bucketName = response.getString(jsonObject, "bucketName");
        response.folder = response.getString(jsonObject, "folder");
        response.cdnName = response.getString(jsonObject, "cdnName");

        // s3Region is read but not kept
        response.getString(jsonObject, "s3Region");
        response.s3RegionName = response.getString(jsonObject, "s3RegionName");

        // The instanceof test covers both a missing key and a JSON null, because neither is a
        // JsonObject. In both cases credential stays null, so callers must check it before they
        // use it.
        JsonObject credentialObj = jsonObject.get("stsCredentials") instanceof JsonObject
                ? jsonObject.getAsJsonObject("stsCredentials") : null;
        if (credentialObj != null) {
            response.credential = new OSSCredential();
            response.credential.setAccessKeyId(response.getString(credentialObj, "accessKeyId"));
            response.credential.setAccessKeySecret(response.getString(credentialObj, "accessKeySecret"));
            // Expiration is read as a long through getLong, while the other three credential
            // fields are read as strings.
            response.credential.setExpiration(response.getLong(credentialObj, "expiration"));
            response.credential.setSecurityToken(response.getString(credentialObj, "securityToken"));
        }
        return response;
    }

    @Override
    public BaseResponse newInstance() {
        return asSelf();
    }

    public OssCredentialResponse asSelf() {
        return this;
    }
}
