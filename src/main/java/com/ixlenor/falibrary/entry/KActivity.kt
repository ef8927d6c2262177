/*
 * Holds one promotional activity entry for list display, with its timing, images, link and
 * optional product list. The list row type comes from displayMode, and chatActivityConvert fills
 * an instance from a chat activity.
 */
package com.ixlenor.falibrary.entry

import com.ixlenor.falibrary.entry.base.BaseEntry
import com.ixlenor.falibrary.entry.chat.ChatItem
import com.ixlenor.falibrary.entry.product.Product

import java.io.Serializable

class KActivity :BaseEntry(), Serializable{
    companion object {
        const val ActivityTypeH5 = 1
        const val ActivityTypeProductList = 2
        const val ActivityTypeProductListNoCut = 3

        //显示模式
        const val DisplayModeBanner = 100
        const val DisplayModeProducts = 200
        const val DisplayModeSingleImg = 300
    }

    @JvmField
    var activityId = "" //活动ID

    @JvmField
    var activityOrder = 0

    @JvmField
    var displayMode = 0 //显示模式

    @JvmField
    var activityUrl = ""     //外链

    @JvmField
    var activityTitle = ""  //活动标题

    @JvmField
    var activityBeginTime = 0L //开始时间戳

    @JvmField
    var activityEndTime = 0L  //结束时间戳

    @JvmField
    var activityDescUrl = ""  //活动图的长图url

    @JvmField
    var activityImg = ""      //活动封面小图

    @JvmField
    var activityType = 0

    @JvmField
    var products : List<Product>? = null

    @JvmField
    var activityDescWidth = 0f //橱窗位的宽度

    @JvmField
    var activityDescHeight = 0f //橱窗位的高度

    /**
     * Only displayMode 300 gives TYPE_ACTIVITY_SINGLE_IMG (1011); every other value, including
     * banner 100 and the default 0, gives TYPE_ACTIVITY_PRODUCTS (1010).
     */
    override val type: Int
        get() = if (this.displayMode == KActivity.DisplayModeSingleImg)
            BaseEntry.TYPE_ACTIVITY_SINGLE_IMG
        else
            BaseEntry.TYPE_ACTIVITY_PRODUCTS



    /**
     * Always true, so BaseEntry.toActivity returns this instance rather than null.
     */
    override val isActivity: Boolean
        get() = true


    // 聊天中的活动转换过来
    fun chatActivityConvert(activity: ChatItem.ChatActivity?): KActivity {

        if (activity != null) {

            this.activityId = activity.title

            this.activityTitle = activity.url

        }

        // Runs even when activity is null, so the receiver always ends in product display mode;
        // the method changes and returns the same instance.
        this.displayMode = DisplayModeProducts

        return this

    }

}
