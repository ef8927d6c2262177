/*
 * Models one chat message. A ChatType says which payload holds the content: the text and image
 * fields, or the product, activity, coupon, extra or order objects. The item also tracks delivery,
 * read and retraction state. Each nested enum turns an integer code into a value through fromCode
 * and falls back to a default for unknown codes. ChatCoupon reuses every coupon field and rule
 * from KCoupon.
 */
package com.ixlenor.falibrary.entry.chat

import android.net.Uri
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.entry.product.ProductImage
import com.ixlenor.falibrary.utils.DateUtils

open class ChatItem {

    enum class ChatType(var code: Int) {
        Text(100),
        Image(200),
        Product(300),
        Coupon(400),
        Activity(500),
        Link(600),
        ORDER(700),
        STAND(800),
        UnSupportType(-1);

        companion object {
            /**
             * Checks every constant and keeps the one whose code matches. Codes are distinct, so
             * at most one matches, and any other code, such as 0 or 999, gives UnSupportType.
             */
            fun fromCode(code: Int) : ChatType {
                var type = UnSupportType
                ChatType.values().forEach {
                    if (it.code == code) {
                        type = it
                    }
                }
                return type
            }
        }
    }

    enum class SendState {
        Sending,
        SendSuss,
        SendFailed,
    }

    enum class State(var code : Int) {
        Normal(100),
        Retract(200);
        companion object {
            /**
             * Unknown codes fall back to Normal, so an unrecognized value never reads as
             * retracted.
             */
            fun fromCode(code : Int) : State {
                var state = Normal
                State.values().forEach {
                    if (it.code == code) {
                        state = it
                    }
                }
                return state
            }
        }
    }


    class ChatOrder {
        var status: Int = -1
        var orderNo: String = ""
        var shopName: String = ""
        var title : String = ""
        var amountText : String = ""
        var statusText : String = ""
    }

    class ChatExtra {
        var title: String = ""
        var url: String = ""
        var summary: String = ""
        fun setDescription(string: String) {}
        fun setPosition(position: Int) {}
    }

    class ChatCoupon : KCoupon()

    class ChatActivity {
        enum class ActivityType(var code: Int) {
            Product(0),
            H5(1);

            companion object {
                /**
                 * Any code other than 0 or 1 maps to Product.
                 */
                fun fromCode(code: Int) : ActivityType {
                    var type = Product
                    ActivityType.values().forEach {
                        if (it.code == code) {
                            type = it
                        }
                    }
                    return type
                }
            }

        }
        var url: String = ""
        var title: String = ""
        var description: String = ""
        var imageUrls: MutableList<String> = mutableListOf()
        var activityType: ActivityType = ActivityType.Product
    }

    class ChatProduct {
        var product: ProductImage? = null
        var subtitle: String = ""
        var price: String = ""
        var image: String = ""
        var name: String = ""
        var url: String = ""
    }

    /**
     * With these defaults, a newly built item counts as a delivered text message until its fields
     * are set.
     */
    var type: ChatType = ChatType.Text
    var imageUri: Uri? = null
    var imageUrl: String = ""
    var text : String = ""
    var sendState = SendState.SendSuss
    var isSelf = false
    var product: ChatProduct? = null
    var activity: ChatActivity? = null
    var timeStamp: Long = 0
    var coupon: ChatCoupon? = null
    var extra: ChatExtra? = null
    var read = false
    var order: ChatOrder? = null
    /**
     * Rebuilt from timeStamp on every read. A stamp that DateUtils.isToday accepts gives "Today "
     * plus hours and minutes. Any other stamp also gets the month, day and year.
     */
    val displayTime : String
    get() {
        return if (DateUtils.isToday(timeStamp)) {
            "Today " + DateUtils.format(timeStamp, "HH:mm")
        } else {
            DateUtils.format(timeStamp, "MMM d, yyyy HH:mm")
        }
    }
    var state : State = State.Normal
}
