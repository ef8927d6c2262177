/*
 * A clickable tile inside a stand house; its Type decides which target field, collection id, page
 * URL or stand room id, StandParser fills in.
 */
package com.ixlenor.falibrary.entry.stand

import java.io.Serializable

open class KStandItem : Serializable {
    var itemId: String = ""
    var itemTitle: String = ""
    var imageUrl: String = ""
    var targetStandRoomId: String = ""
    var targetPageUrl: String = ""
    var productCollectionId: String = ""
    var type: Type = Type.TYPE_COLLECTION
    var sequence: Int = 0
    /**
     * Width divided by height, kept at 1.0 when height is 0.
     */
    var aspectRatio = 1.0
    var imageWidth: Int = 0
    var imageHeight: Int = 0

    enum class Type
        (var code: Int) {
        TYPE_COLLECTION(1), TYPE_HTML(2), TYPE_STAND_HOUSE(3) ,
        NO_SKIP(4);

        companion object {
            /**
             * Codes outside 1 to 3, including 4, give NO_SKIP.
             */
            fun fromCode(code: Int): Type {
                return when (code) {
                    1 -> TYPE_COLLECTION
                    2 -> TYPE_HTML
                    3 -> TYPE_STAND_HOUSE
                    else -> NO_SKIP
                }
            }
        }
    }
}
