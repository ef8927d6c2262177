/*
 * Turns one activity JSON object into a KActivity. Scalar fields are copied key by key, the
 * optional nested activityDescImg object fills the description image size and URL, and the
 * products array is handed to ProductParser.READER. parse lives in the companion object, so it is
 * called on the class without an instance and keeps no state between calls.
 */
package com.ixlenor.falibrary.web.activity

import android.content.Context
import com.ixlenor.falibrary.entry.KActivity
import com.ixlenor.falibrary.web.callback.JsonHelper
import com.ixlenor.falibrary.web.parser.ProductParser
import com.google.gson.JsonObject
import app.json.getFloat
import app.json.getInt
import app.json.getLong
import app.json.getString

/**
 * @description
 *  活动信息（活动flag、活动链接、活动商品等级信息等）
 */
class ActivityParser : JsonHelper() {


    companion object factory {

        fun parse(context : Context, jsonObj : JsonObject) : KActivity{
            val activity = KActivity()
            activity.activityImg = getString(jsonObj, "activityImg")
            activity.activityOrder = getInt(jsonObj, "activityOrder")
            activity.activityId = getString(jsonObj, "activityId")
            activity.activityType = getInt(jsonObj, "activityType")
            // The JSON key differs from the field name here: activityH5Url feeds activityUrl, and
            // further down activityDisplay feeds displayMode.
            activity.activityUrl = getString(jsonObj, "activityH5Url")
            activity.activityTitle = getString(jsonObj, "activityTitle")
            activity.activityBeginTime = getLong(jsonObj, "activityBeginTime")
            activity.activityEndTime = getLong(jsonObj, "activityEndTime")
            activity.displayMode = getInt(jsonObj, "activityDisplay")
            // Without this key the three description fields keep whatever values KActivity starts
            // them with.
            if (jsonObj.has("activityDescImg")){
                val activityDescObj = jsonObj.getAsJsonObject("activityDescImg")
                activity.activityDescHeight = getFloat(activityDescObj, "imgHeight")
                activity.activityDescWidth = getFloat(activityDescObj, "imgWidth")
                activity.activityDescUrl = getString(activityDescObj, "imgUrl")
            }
            val productsArray = jsonObj.getAsJsonArray("products")
            activity.products = ProductParser.READER.parseProducts(productsArray)
            return activity
        }
    }
}
