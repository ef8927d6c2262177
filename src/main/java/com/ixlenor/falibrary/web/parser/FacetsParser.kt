/*
 * Converts Gson JSON describing product facets into ProductFacets objects, each holding a list of
 * ProductFacetChild values. parseFacetsList walks an array and hands each object to parseFacets.
 * parseFacets copies the name and selectType, then passes the "facets" array to
 * parseFacetChildren, which maps each element through parseFacetChild. All functions sit in the
 * READER companion, so they are called on the class itself and share no state. Every array element
 * must be a JSON object, because asJsonObject is applied to each one.
 */
package com.ixlenor.falibrary.web.parser

import app.json.getInt
import app.json.getString
import com.ixlenor.falibrary.entry.product.ProductFacetChild
import com.ixlenor.falibrary.entry.product.ProductFacets
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class FacetsParser {
    /**
     *    "name": "product category",
        "selectType": 3,
        "level": 1,
        "facets": [
            {
                "level": 1,
                "startValue": "",
                "endValue": "",
                "valueType": 1,
                "value": "WOMEN",
                "count": 0,
                "selected": 0
            },
     */
    companion object READER{
        /**
         * Copies valueType, value, startValue, endValue and count; the "level" and "selected" keys
         * shown in the sample above are not read.
         */
        private fun parseFacetChild(jsonObj: JsonObject): ProductFacetChild{
            val child=ProductFacetChild()
            child.valueType = jsonObj.getInt("valueType")
            child.value = jsonObj.getString("value")
            child.startValue=jsonObj.getString("startValue")
            child.endValue=jsonObj.getString("endValue")
            child.count=jsonObj.getInt("count")
            return child
        }

        /**
         * Returns a new list in array order; an empty array yields an empty list.
         */
        private fun parseFacetChildren(jsonArray: JsonArray): List<ProductFacetChild>{
            val items : MutableList<ProductFacetChild> = ArrayList()
            if (!jsonArray.isEmpty() && jsonArray.size() > 0) {
                for (jsonElement in jsonArray) {
                    val jsonObj = jsonElement.asJsonObject
                    items.add(parseFacetChild(jsonObj))
                }
            }
            return items
        }

        fun parseFacets(jsonObj: JsonObject): ProductFacets {
            val facets = ProductFacets()
            facets.name = jsonObj.getString("name")
            facets.selectType = jsonObj.getInt("selectType")
            val facetarray=jsonObj.getAsJsonArray("facets")
            facets.facets = parseFacetChildren(facetarray)
            return facets
        }

        fun parseFacetsList(jsonArray: JsonArray): List<ProductFacets>{
            val items : MutableList<ProductFacets> = ArrayList()
            if (!jsonArray.isEmpty() && jsonArray.size() > 0) {
                for (jsonElement in jsonArray) {
                    val jsonObj = jsonElement.asJsonObject
                    items.add(parseFacets(jsonObj))
                }
            }
            return items
        }
    }
}
