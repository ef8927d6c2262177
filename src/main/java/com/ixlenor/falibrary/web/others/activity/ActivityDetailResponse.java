/*
 * Parses the activity detail reply into one KActivity and its list of Product. parse lets the
 * inherited parseResponse turn the raw string into a JSON element and treats that element as an
 * object. It then hands the activity object to ActivityParser and the products array to
 * ProductParser.
 */
package com.ixlenor.falibrary.web.others.activity;

import android.content.Context;

import com.ixlenor.falibrary.entry.KActivity;
import com.ixlenor.falibrary.entry.product.Product;
import com.ixlenor.falibrary.web.callback.BaseResponse;
import com.ixlenor.falibrary.web.activity.ActivityParser;
import com.ixlenor.falibrary.web.parser.ProductParser;
import com.google.gson.JsonObject;

import java.util.List;

public class ActivityDetailResponse extends BaseResponse {
    public KActivity activity;
    public List<Product> products;

    public static ActivityDetailResponse parse(Context context, String result) {
        ActivityDetailResponse response = new ActivityDetailResponse();
        JsonObject jsonObject = response.parseResponse(context, result).getAsJsonObject();

        response.activity = ActivityParser.factory.parse(context, jsonObject.getAsJsonObject("activity"));
        response.products = ProductParser.READER.parseProducts(jsonObject.getAsJsonArray("products"));
        return response;
    }

    /**
     * Hands back this same object through asSelf instead of building a new one.
     */
    @Override
    public BaseResponse newInstance() {
        return asSelf();
    }

    public ActivityDetailResponse asSelf() {
        return this;
    }
}
