/*
 * Builds the request string for one page of a product list from a category id, a paging window, a
 * classify level, a sort and facet filters.
 */
package com.ixlenor.falibrary.web.product;

import android.content.Context;

import com.ixlenor.falibrary.entry.base.PageParams;
import com.ixlenor.falibrary.entry.product.ProductFacets;
import com.ixlenor.falibrary.entry.product.ProductSort;
import com.ixlenor.falibrary.web.callback.RequestBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

public class ProductListRequest extends RequestBuilder {

    public String categoryId = "";
    public PageParams paging;
    public int classifyLevel;
    public ProductSort sort;
    public List<ProductFacets> filters;

    /**
     * paging and sort must be non-null before buildRequest runs, because both are dereferenced
     * there; filters may be null.
     */
    public ProductListRequest(String categoryId, PageParams pageParams, int classifyLevel, ProductSort sort, List<ProductFacets> filters) {
        this.categoryId = categoryId;
        this.paging = pageParams;
        this.classifyLevel = classifyLevel;
        this.sort = sort;
        this.filters = filters;
    }

    @Override
    public String buildRequest(Context context) {
        JsonObject object = new JsonObject();
        object.addProperty("categoryId", categoryId);
        // The window maps offset to startIndex and pageSize to maxNumber, so offset 40 with
        // pageSize 20 goes out as startIndex 40 and maxNumber 20.
        object.addProperty("startIndex", paging.offset);
        object.addProperty("maxNumber", paging.pageSize);
        object.addProperty("classifyLevel", classifyLevel);
        object.addProperty("queryCondition", sort.getTypeValue());
        Gson gson = new Gson();
        // filters are sent as a serialized JSON string
        object.addProperty("filters", gson.toJson(filters));
        return buildRequestJson(context, object);
    }
}
