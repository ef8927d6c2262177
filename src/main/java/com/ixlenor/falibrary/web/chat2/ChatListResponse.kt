/*
 * Turns a page of chat messages into ChatItem objects. On success, parse walks the messages array,
 * builds one item per element and records the unread count. parseItem chooses a sub-parser by
 * message type. Each sub-parser returns an empty default object when the content is not a JSON
 * object, so a malformed payload still yields an item. Items are appended to chatItems on this
 * instance, so repeated parse calls add up.
 */
package com.ixlenor.falibrary.web.chat2

import android.content.Context
import com.ixlenor.falibrary.entry.chat.ChatItem
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.parser.ProductParser
import app.json.getBoolean
import app.json.getDouble
import app.json.getInt
import app.json.getLong
import app.json.getString
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class ChatListResponse : BaseResponse<ChatListResponse>(){
    /**
     * Nothing here clears this list, so each parse adds to what earlier calls left.
     */
    val chatItems: MutableList<ChatItem> = ArrayList()
    var unreadCount = 0
        private set

    /**
     * The common fields are read first. An UnSupportType message keeps only text, type and isSelf,
     * and its state, time stamp and content stay at their defaults.
     */
    private fun parseItem(k: JsonObject): ChatItem {
        val item = ChatItem()
        item.text = k.getString("id")
        item.type = ChatItem.ChatType.fromCode(k.getInt("type"))
        // Only a value of exactly 1 marks the message as the user's own.
        item.isSelf = k.getInt("isFromTiy") == 1
        if (item.type !== ChatItem.ChatType.UnSupportType) {
            item.state = ChatItem.State.fromCode(k.getInt("state"))
            // Codes up to 200, and code 600, read content as a trimmed string into imageUrl. For
            // example, code 100 takes only this path, while 600 also passes the raw-element check
            // below.
            if (item.type.code <= 200 || item.type.code == 600) {
                item.imageUrl = k.getString("content").trim()
            }
            item.timeStamp = k.getLong("sendTimeStamp")
            var v: JsonElement? = null
            // Codes of 300 and above keep the raw content element for the typed parsers. Below
            // 300, v stays null, so any typed parser gets null and returns an empty default.
            if (item.type.code >= 300) {
                try {
                    v = k["content"]
                } catch (e: Exception) {
                    // 读取失败时保持为 null
                }
            }
            // Types not listed here get no extra object, even when their content was read.
            when (item.type) {
                ChatItem.ChatType.ORDER -> item.extra = parseOrder(v)
                ChatItem.ChatType.Coupon -> item.coupon = parseCoupon(v)
                ChatItem.ChatType.STAND -> item.order = parseStand(v)
                ChatItem.ChatType.Product -> item.product = parseProduct(v)
                ChatItem.ChatType.Activity -> item.activity = parseActivity(v)
                else -> {}
            }
        }
        return item
    }

    /**
     * Every element must be a JSON object, because asJsonObject throws otherwise.
     */
    private fun parseItems(array: JsonArray) {
        for (obj in array) {
            val iItem = obj.asJsonObject
            chatItems.add(parseItem(iItem))
        }
    }

    fun parseActivity(k: JsonElement?): ChatItem.ChatActivity {
        val activity = ChatItem.ChatActivity()
        if (k is JsonObject) {
            activity.title = k.getString("activityId")
            activity.url = k.getString("activityTitle")
            activity.activityType =
                ChatItem.ChatActivity.ActivityType.fromCode(k.getInt("activityType"))
            activity.description = k.getString("activityH5Url")
            // Without this key, the existing imageUrls list is left as it is. With it, the list is
            // cleared first and then refilled with each array element read as a string.
            if (k.has("activityProductImgs")) {
                activity.imageUrls.clear()
                val img = k.getAsJsonArray("activityProductImgs")
                for (i in img) {
                    activity.imageUrls.add(i.asString)
                }
            }
        }
        return activity
    }

    fun parseCoupon(v: JsonElement?): ChatItem.ChatCoupon {
        val coupon = ChatItem.ChatCoupon()
        if (v is JsonObject) {
            coupon.id = v.getString("id")
            coupon.ownId = v.getString("ownId")
            coupon.ownTimeStamp = v.getLong("ownTimeStamp")
            coupon.startTimeStamp = v.getLong("startTimeStamp")
            coupon.periodTimeStamp = v.getLong("periodTimeStamp")
            coupon.expiredTimeStamp = v.getLong("expiredTimeStamp")
            coupon.minAmount = v.getDouble("minAmount")
            coupon.amount = v.getDouble("amount")
            coupon.discountType = KCoupon.DiscountType.fromCode(v.getInt("discountType"))
            coupon.fitScope = KCoupon.FitScope.fromCode(v.getInt("fitScope"))
            coupon.ownType = KCoupon.ActiveType.fromCode(v.getInt("ownType"))
            coupon.used = v.getBoolean("isUsed")
            coupon.usedOrderId = v.getString("usedOrderId")
            coupon.usedTimeStamp = v.getLong("usedTimeStamp")
        }
        return coupon
    }

    fun parseProduct(v: JsonElement?): ChatItem.ChatProduct {
        val product = ChatItem.ChatProduct()
        if (v is JsonObject) {
            product.name = v.getString("productId")
            val showImg = v.getAsJsonObject("productShowImg")
            // The productShowImg object goes to ProductParser.READER.parseImageSet, and the result
            // is stored in product.product.
            product.product = ProductParser.READER.parseImageSet(showImg)
            product.image = v.getString("productName")
            product.price = v.getString("productCode")
            product.subtitle = v.getString("productPrice")
            product.url = v.getString("productSize")
        }
        return product
    }

    private fun parseOrder(k: JsonElement?): ChatItem.ChatExtra {
        val orderStatus = ChatItem.ChatExtra()
        if (k is JsonObject) {
            orderStatus.title = k.getString("orderId")
            // orderStatus goes through setPosition rather than being assigned directly.
            orderStatus.setPosition(k.getInt("orderStatus"))
            orderStatus.url = k.getString("orderStatusMsg")
            orderStatus.summary = k.getString("orderStatusName")
            orderStatus.setDescription(k.getString("id"))
        }
        return orderStatus
    }

    private fun parseStand(k: JsonElement?): ChatItem.ChatOrder {
        val standRoom = ChatItem.ChatOrder()
        if (k is JsonObject) {
            standRoom.orderNo = k.getString("standRoomId")
            standRoom.shopName = k.getString("standRoomTitle")
            standRoom.title = k.getString("standRoomImg")
            standRoom.amountText = k.getString("standRoomUrl")
            standRoom.statusText = k.getString("standRoomSubTitle")
            standRoom.status = k.getInt("standRoomPlatform")
        }
        return standRoom
    }

    override fun newInstance(): ChatListResponse {
        return self()
    }

    override fun self(): ChatListResponse {
        return this
    }

    fun parse(ctx: Context, totalJson: String): ChatListResponse {
        val dataObj: JsonElement = parseBaseInfo(ctx, totalJson)
        val jobj = dataObj.asJsonObject
        if (success) {
            val ms = jobj.getAsJsonArray("messages")
            // An empty array skips item parsing, but unreadCount is still read.
            if (ms.size() > 0) {
                parseItems(ms)
            }
            unreadCount = jobj.getInt("unreadNo")
        }
        return this
    }
}
