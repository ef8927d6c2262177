/*
 * Parses the activity list reply into two KActivity lists, one for banner items and one for list
 * items. parse gets the body object from the inherited parseResponse and reads both arrays by key.
 * It runs each array through parseActivities, which gives every element to ActivityParser.
 */
package com.ixlenor.falibrary.web.others.activity;

import android.content.Context;

import com.ixlenor.falibrary.entry.KActivity;
import com.ixlenor.falibrary.web.callback.BaseResponse;
import com.ixlenor.falibrary.web.activity.ActivityParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ActivityListResponse extends BaseResponse {
    public List<KActivity> bannerItems;
    public List<KActivity> listItems;

    public static ActivityListResponse parse(Context context, String result) {
        ActivityListResponse response = new ActivityListResponse();
        JsonObject jsonObject = response.parseResponse(context, result).getAsJsonObject();

        JsonArray bannerJsonArray = jsonObject.getAsJsonArray("bannerItems");
        JsonArray listJsonArray = jsonObject.getAsJsonArray("listItems");

        response.bannerItems = response.parseActivities(context, bannerJsonArray);
        response.listItems = response.parseActivities(context, listJsonArray);

        return response;
    }

    /**
     * Builds a fresh list every time. A missing key, for which Gson's getAsJsonArray returns null,
     * or an empty array gives an empty list and never null, so callers can iterate both fields
     * without a check. Elements keep their JSON order: a three-item array gives a three-item list
     * in the same order.
     */
    private List<KActivity> parseActivities(Context context, JsonArray jsonArray) {
        List<KActivity> activities = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() > 0) {
            for (JsonElement item : jsonArray) {
                JsonObject activityObj = item.getAsJsonObject();
                KActivity activity = ActivityParser.factory.parse(context, activityObj);
                activities.add(activity);
            }
        }
        return activities;
    }

    @Override
    public BaseResponse newInstance() {
        return asSelf();
    }

    public ActivityListResponse asSelf() {
        return this;
    }
}
