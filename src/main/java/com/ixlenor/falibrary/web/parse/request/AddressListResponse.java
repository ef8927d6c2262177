/*
 * Parses a server reply into a list of user addresses. parse unwraps the JSON with the inherited
 * parseResponse, converts each array element through EntryParser, and keeps the list on the
 * response it returns.
 */
package com.ixlenor.falibrary.web.parse.request;

import android.content.Context;

import com.ixlenor.falibrary.entry.user.UserAddress;
import com.ixlenor.falibrary.web.callback.BaseResponse;
import com.ixlenor.falibrary.web.parse.EntryParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AddressListResponse extends BaseResponse {

    private final List<UserAddress> addresses = new ArrayList<>();

    @Override
    public BaseResponse newInstance() { return this; }

    public static AddressListResponse parse(Context context, String json) {
        AddressListResponse response = new AddressListResponse();
        try {
            // getAsJsonArray throws when the payload is not an array, and an element that is not
            // an object throws inside parseAddresses. Either exception lands in the catch, and any
            // addresses added before the failure stay in the list.
            JsonArray data = response.parseResponse(context, json).getAsJsonArray();
            response.parseAddresses(data);
        } catch (Exception e) {
            // the payload is not an address array; parse it again for the base response state
            response.parseResponse(context, json);
        }

        return response;
    }

    private void parseAddresses(JsonArray addresses) {
        if (addresses != null && addresses.size() > 0) {
            for (JsonElement address : addresses) {
                JsonObject item = address.getAsJsonObject();
                this.addresses.add(EntryParser.factory.parseUserAddress(item));
            }
        }
    }

    public List<UserAddress> getUserAddressList() {
        return this.addresses;
    }
}
