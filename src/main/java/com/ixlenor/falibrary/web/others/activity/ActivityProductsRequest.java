/*
 * Builds the request body that asks for one page of an activity's products.
 */
package com.ixlenor.falibrary.web.others.activity;

import android.content.Context;

import com.ixlenor.falibrary.entry.base.PageParams;
import com.ixlenor.falibrary.web.callback.RequestBuilder;
import com.google.gson.JsonObject;

public class ActivityProductsRequest extends RequestBuilder {

    public String activityId;
    public PageParams query;

    public ActivityProductsRequest(PageParams pageParams, String activityId) {
        this.query = pageParams;
        this.activityId = activityId;
    }

    /**
     * Maps the page params to the server's keys: offset becomes startIndex and pageSize becomes
     * maxNumber. For example, offset 20 and pageSize 10 give startIndex 20 and maxNumber 10. query
     * must be set before this runs, or reading its fields fails.
     */
    @Override
    public String buildRequestBody(Context context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("activityId", activityId);
        jsonObject.addProperty("startIndex", query.offset);
        jsonObject.addProperty("maxNumber", query.pageSize);

        return super.buildRequestJson(context, jsonObject);
    }
}
