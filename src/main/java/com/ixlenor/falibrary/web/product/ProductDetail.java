/*
 * Parses a reply that holds one product, using the inherited parseResponse and then ProductParser.
 */
package com.ixlenor.falibrary.web.product;

import android.content.Context;

import com.ixlenor.falibrary.entry.product.Product;
import com.ixlenor.falibrary.web.callback.BaseResponse;
import com.ixlenor.falibrary.web.parser.ProductParser;
import com.google.gson.JsonObject;

public class ProductDetail extends BaseResponse {

    private Product product;

    @Override
    public BaseResponse newInstance() { return this; }

    public static ProductDetail parse(Context context, String json) {
        ProductDetail response = new ProductDetail();
        // Nothing is caught here. A payload that is not an object throws to the caller, and a
        // missing product key passes null to parseProduct.
        JsonObject data = response.parseResponse(context, json).getAsJsonObject();

        response.product = ProductParser.READER.parseProduct(data.getAsJsonObject("product"));

        return response;
    }

    public Product getProduct() {
        return product;
    }
}
