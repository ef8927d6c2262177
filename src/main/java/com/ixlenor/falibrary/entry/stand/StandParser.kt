/*
 * Builds a KStandRoom tree from a Gson JsonObject: parseRoom reads the room fields, parseHouses
 * turns each standHouses element into a KStandHouse through parseHouse, and parseHouse fills its
 * items through parseItems and parseItem. An optional productCollection object goes through
 * parseCollection, which hands products and facets to other parsers. Every step creates a fresh
 * object, copies values by key with getString and getInt and returns it, so no state is shared
 * between calls. Lists keep the order of the JSON arrays.
 */
package com.ixlenor.falibrary.entry.stand

import app.json.getInt
import app.json.getString
import com.ixlenor.falibrary.web.parser.FacetsParser
import com.ixlenor.falibrary.web.parser.ProductParser
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class StandParser {
    companion object {
    /**
     * Delegates products and facets to ProductParser and FacetsParser; isFixed is true only for
     * the value 1, so 0 or 2 give false.
     */
    private fun parseCollection(jsonObj: JsonObject): KCollection {
        val collection = KCollection()
        collection.collectionId = getString(jsonObj, "productCollectionId")
        collection.collectionTitle = getString(jsonObj, "productCollectionTitle")
        collection.imageUrl = getString(jsonObj, "imageUrl")
        collection.products = ProductParser.READER.parseProducts(jsonObj.getAsJsonArray("products"))
        collection.productsCounts = getInt(jsonObj, "productsCounts")
        collection.facets = FacetsParser.READER.parseFacetsList(jsonObj.getAsJsonArray("facets"))
        collection.maxNumber = getInt(jsonObj, "maxNumber")
        collection.isFixed = getInt(jsonObj, "isFixed") == 1
        return collection
    }
    /**
     * Parses each array element as an object in array order, returning an empty list for an empty
     * array.
     */
    private fun parseItems(jsonArray: JsonArray): MutableList<KStandItem> {
        val items: MutableList<KStandItem> = ArrayList()
        if (!jsonArray.isJsonNull && jsonArray.size() > 0) {
            for (`object` in jsonArray) {
                val item = parseItem(`object`.asJsonObject)
                items.add(item)
            }
        }
        return items
    }
    private fun parseHouse(jsonObj: JsonObject): KStandHouse {
        val house = KStandHouse()
        house.id = getString(jsonObj, "standHouseId")
        // Unknown showType codes become UNSUPPORT_TYPE through fromCode.
        house.showType = KStandHouse.Type.fromCode(getInt(jsonObj, "showType"))
        house.standHouseTitle = getString(jsonObj, "standHouseTitle")
        house.standHouseSubTitle = getString(jsonObj, "standHouseSubTitle")
        house.sequence = getInt(jsonObj, "sequence")
        // Overwrites the default of 2 with whatever getInt returns.
        house.colNumber = getInt(jsonObj, "colNumber")
        house.width = getInt(jsonObj, "width")
        house.height = getInt(jsonObj, "height")
        house.standItems = parseItems(jsonObj.getAsJsonArray("standHouseItems"))
        return house
    }

    private fun parseItem(jsonObj: JsonObject): KStandItem {
        val item = KStandItem()
        item.itemId = getString(jsonObj, "standHouseItemId")
        item.itemTitle = getString(jsonObj, "standHouseItemTitle")
        item.sequence = getInt(jsonObj, "sequence")
        item.imageUrl = getString(jsonObj, "imageUrl")
        item.imageWidth = getInt(jsonObj, "imageWidth")
        item.imageHeight = getInt(jsonObj, "imageHeight")
        try {
            // Height 0 is guarded because double division would give Infinity or NaN; otherwise
            // both sides are converted first so integer division cannot truncate, e.g. 1080 by 720
            // gives 1.5.
            item.aspectRatio = if (item.imageHeight == 0) 1.0 else {
                (item.imageWidth.toDouble() / item.imageHeight.toDouble()).toDouble()
            }
        } catch (e: Exception) {
            item.aspectRatio = 1.0
            e.printStackTrace()
        }
        item.type = KStandItem.Type.fromCode(getInt(jsonObj, "type"))
        // Only the target field matching the type is read, and only if its key exists; the other
        // two stay empty, and NO_SKIP reads none.
        when (item.type) {
            KStandItem.Type.TYPE_COLLECTION -> {
                if (jsonObj.has("productCollectionId")) {
                    item.productCollectionId = getString(jsonObj, "productCollectionId")
                }
            }
            KStandItem.Type.TYPE_HTML -> {
                if (jsonObj.has("targetPageUrl")) {
                    item.targetPageUrl = getString(jsonObj, "targetPageUrl")
                }
            }
            KStandItem.Type.TYPE_STAND_HOUSE -> {
                if (jsonObj.has("targetStandRoomId")) {
                    item.targetStandRoomId = getString(jsonObj, "targetStandRoomId")
                }
            }
            else -> {}
        }
        return item
    }
    /**
     * Same loop as parseItems, producing houses in JSON array order without sorting by sequence.
     */
    private fun parseHouses(jsonArray: JsonArray): MutableList<KStandHouse> {
        val houses: MutableList<KStandHouse> = ArrayList()
        if (!jsonArray.isJsonNull && jsonArray.size() > 0) {
            for (`object` in jsonArray) {
                val item = parseHouse(`object`.asJsonObject)
                houses.add(item)
            }
        }
        return houses
    }
    /**
     * The only public entry; room, house and item fields come from fixed JSON keys, and the
     * optional category and collection fields keep their defaults of empty, 0 and null when
     * absent.
     */
    fun parseRoom(jsonObj: JsonObject): KStandRoom {
        val room = KStandRoom()
        room.standRoomId = getString(jsonObj, "standRoomId")
        room.standRoomTitle = getString(jsonObj, "standRoomTitle")
        room.standRoomSubTitle = getString(jsonObj, "standRoomSubTitle")
        room.standRoomType = getInt(jsonObj, "standRoomType")
        room.standHouses = parseHouses(jsonObj.getAsJsonArray("standHouses"))
        if (jsonObj.has("categoryId")) {
            room.categoryId = getString(jsonObj, "categoryId")
        }
        if (jsonObj.has("categoryLevel")) {
            room.categoryLevel = getInt(jsonObj, "categoryLevel")
        }
        if (jsonObj.has("productCollection")) {
            room.productCollection = parseCollection(jsonObj.getAsJsonObject("productCollection"))
        }
        return room
    }
    }

}
