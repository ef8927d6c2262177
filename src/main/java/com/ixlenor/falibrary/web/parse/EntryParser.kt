/*
 * Turns Gson trees from the server into shipping and address entries. parseUserAddress copies the
 * scalar address fields one by one. When the object carries shippingInfosV38, it hands that array
 * to parseShippingInfos, which calls parseShippingInfo for each element. Each shipping entry in
 * turn passes its postageRules array through parsePostageRules and parsePostageRule. All functions
 * sit in the companion object, so callers use them without an instance and no state is kept
 * between calls.
 */
package com.ixlenor.falibrary.web.parse

import app.json.getDouble
import app.json.getInt
import app.json.getLong
import app.json.getString
import com.ixlenor.falibrary.entry.others.PostageRule
import com.ixlenor.falibrary.entry.others.TiyShippingInfoV38
import com.ixlenor.falibrary.entry.user.UserAddress
import com.ixlenor.falibrary.web.callback.JsonHelper
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class EntryParser : JsonHelper() {

    companion object factory {

        /**
         * Reads the seven fields in the order the PostageRule constructor takes them. The element
         * must be a JSON object, since asJsonObject throws IllegalStateException for anything
         * else.
         */
        fun parsePostageRule(postageRuleElement: JsonElement): PostageRule {
            val postageRuleJson: JsonObject = postageRuleElement.asJsonObject
            return PostageRule(
                postageRuleJson.getString("postageRuleId"),
                postageRuleJson.getInt("firstWeight"),
                postageRuleJson.getDouble("firstFee"),
                postageRuleJson.getInt("periodWeight"),
                postageRuleJson.getDouble("periodPrice"),
                postageRuleJson.getInt("feeLevel"),
                postageRuleJson.getInt("maxWeight"))
        }

        fun parsePostageRules(array: JsonElement): List<PostageRule> {
            val list: MutableList<PostageRule> = java.util.ArrayList()
            // An empty list, never null, comes back when array.isJsonNull holds. asJsonArray runs before
            // the isJsonArray check, so a non-array element throws IllegalStateException.
            if(array.isJsonNull) return list
            val jsonArray = array.asJsonArray
            if(array.isJsonArray) {
                jsonArray.forEach {
                    list.add(parsePostageRule(it.asJsonObject))
                }
            }
            return list
        }

        /**
         * JSON null yields an empty list, while any other non-array element makes asJsonArray
         * throw IllegalStateException. An array of two shipping objects yields a two-item list in
         * array order.
         */
        fun parseShippingInfos(array: JsonElement): List<TiyShippingInfoV38> {
            val list: MutableList<TiyShippingInfoV38> = java.util.ArrayList()
            if(array.isJsonNull) return list
            val jsonArray = array.asJsonArray
            if(jsonArray.size()>0) {
                jsonArray.forEach {
                    list.add(parseShippingInfo(it.asJsonObject))
                }
            }
            return list
        }

        /**
         * The postageRules key must be present, because get returns null for a missing key and the
         * non-null parameter of parsePostageRules rejects it. An explicit JSON null there gives an
         * empty rule list.
         */
        fun parseShippingInfo(json: JsonElement): TiyShippingInfoV38 {
            val jsonObject2: JsonObject = json.asJsonObject;
            val shippingInfoId: String = jsonObject2.getString("shippingInfoId");
            val service: String = jsonObject2.getString("service");
            val country: String = jsonObject2.getString("country");
            val name: String = jsonObject2.getString("name");
            val postageRules = parsePostageRules(jsonObject2.get("postageRules"))
            val minWeight: Int = jsonObject2.getInt("minWeight");
            val maxWeight: Int = jsonObject2.getInt("maxWeight");
            return TiyShippingInfoV38(shippingInfoId, service, country, name, postageRules, minWeight, maxWeight)
        }

        /**
         * Each scalar field is copied from the key of the same name except defaltTimeStamp, which
         * is read from defaultTimeStamp.
         */
        fun parseUserAddress(jsonObject: JsonObject): UserAddress {
            val address: UserAddress = UserAddress()
            address.addressId = (getString(jsonObject, "addressId"))
            address.userFullName = (getString(jsonObject, "userFullName"))
            address.userPhoneNumber = (getString(jsonObject, "userPhoneNumber"))
            address.countryName = (getString(jsonObject, "countryName"))
            address.state = (getString(jsonObject, "state"))
            address.countryCode = (getString(jsonObject, "countryCode"))
            address.postalCode = (getString(jsonObject, "postalCode"))
            address.cityName = (getString(jsonObject, "cityName"))
            address.streetAddress = (getString(jsonObject, "streetAddress"))
            address.unit = (getString(jsonObject, "unit"))
            address.countryPhoneCode  =(getString(jsonObject, "countryPhoneCode"));
            address.defaltTimeStamp = (getLong(jsonObject, "defaultTimeStamp"));

            // Without this key shippingInfosV38 keeps the value UserAddress() gave it. With the
            // key, even when it holds JSON null, the field is replaced by a newly built list.
            if (jsonObject.has("shippingInfosV38")) {
                val jsonArray: JsonElement = jsonObject.get("shippingInfosV38")
                address.shippingInfosV38 = parseShippingInfos(jsonArray)
            }
            return address
        }
    }
}
