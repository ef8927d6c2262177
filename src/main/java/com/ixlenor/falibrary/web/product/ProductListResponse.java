/*
 * Parses a product list reply into products, banner items, list items and facets. parse unwraps
 * the JSON with the inherited parseResponse and fills a list only when its key is present. It
 * hands products to ProductParser, facets to FacetsParser and both activity arrays to
 * parseActivities. When a key is absent, that list stays the empty ArrayList set by its field
 * initializer.
 */
package com.ixlenor.falibrary.web.product;

import android.content.Context;

import com.ixlenor.falibrary.entry.KActivity;
import com.ixlenor.falibrary.entry.product.Product;
import com.ixlenor.falibrary.entry.product.ProductFacets;
import com.ixlenor.falibrary.web.activity.ActivityParser;
import com.ixlenor.falibrary.web.callback.BaseResponse;
import com.ixlenor.falibrary.web.parser.FacetsParser;
import com.ixlenor.falibrary.web.parser.ProductParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ProductListResponse extends BaseResponse {

    public List<Product> products = new ArrayList<>();
    public List<KActivity> bannerItems = new ArrayList<>();
    public List<KActivity> listItems = new ArrayList<>();
    public List<ProductFacets> facets = new ArrayList<>();

    public static ProductListResponse parse(Context context, String json) {
        ProductListResponse response = new ProductListResponse();
        JsonObject data = response.parseResponse(context, json).getAsJsonObject();

        // has is also true for a key whose value is JSON null, and getAsJsonArray then throws a
        // ClassCastException that is not caught here.
        if (data.has("products")) {
            JsonArray productsJson = data.getAsJsonArray("products");
            response.products = ProductParser.READER.parseProducts(productsJson);
        }

        if (data.has("bannerItems")) {
            JsonArray bannerItemsJson = data.getAsJsonArray("bannerItems");
            response.bannerItems = response.parseActivities(context, bannerItemsJson);
        }

        if (data.has("listItems")) {
            JsonArray listItemsJson = data.getAsJsonArray("listItems");
            response.listItems = response.parseActivities(context, listItemsJson);
        }

        if (data.has("facets")) {
            JsonArray facetsJson = data.getAsJsonArray("facets");
            response.facets = FacetsParser.READER.parseFacetsList(facetsJson);
        }

        return response;
    }

    private List<KActivity> parseActivities(Context context, JsonArray activitiesJson) {
        List<KActivity> activityList = new ArrayList<>();
        // A null or empty array yields a new empty list, and each element must be an object or
        // getAsJsonObject throws.
        if (activitiesJson != null && activitiesJson.size() > 0) {
            for (JsonElement activityItem: activitiesJson) {
                JsonObject activityJson = activityItem.getAsJsonObject();
                activityList.add(ActivityParser.factory.parse(context, activityJson));
            }
        }
        return activityList;
    }

    @Override
    public BaseResponse newInstance() {
        // newInstance and complete both return this object unchanged, so no copy is made.
        return this.complete();
    }

    public ProductListResponse complete() {
        return this;
    }
}
