/*
 * Sends a user's profile as a request. toParams copies the UserInfo getters into a map under fixed
 * keys, and buildRequest turns that map into a JSON tree through the inherited gson field before
 * it calls buildRequestJson.
 */
package com.ixlenor.falibrary.web.user.profile;

import android.content.Context;

import com.ixlenor.falibrary.entry.user.UserInfo;
import com.ixlenor.falibrary.web.callback.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class UserInfoRequest extends RequestBuilder {

    private UserInfo userInfo = null;

    public UserInfoRequest(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    private Map<String, Object> toParams() {
        // The map stays null when no UserInfo was given, and buildRequest then passes on whatever
        // gson makes of null.
        Map<String, Object> jsonMap = null;
        if (userInfo != null) {
            jsonMap = new HashMap<String, Object>();
            jsonMap.put("useId", userInfo.getUserId());
            jsonMap.put("emailAddress", userInfo.getUserEmailAddress());
            jsonMap.put("userFirstName", userInfo.getUserFirstName());
            jsonMap.put("userLastName", userInfo.getUserLastName());
            jsonMap.put("userHeadImg", userInfo.getUserHeadImg());
            // getUserLoginType and getUserGender are both dereferenced, so a null from either one
            // throws here. Because this is a HashMap, the keys have no fixed order in the output.
            jsonMap.put("userLoginType", userInfo.getUserLoginType().getTypeValue());
            jsonMap.put("userOpenid", userInfo.getUserOpenId());
            jsonMap.put("contactEmail", userInfo.getContactEmail());
            jsonMap.put("country", userInfo.getCountry());
            jsonMap.put("gender", userInfo.getUserGender().getCode());
            jsonMap.put("ageRange", userInfo.getAgeRange());
        }
        return jsonMap;
    }

    @Override
    public String buildRequest(Context context) {
        return buildRequestJson(context, this.gson.toJsonTree(toParams()));
    }
}
