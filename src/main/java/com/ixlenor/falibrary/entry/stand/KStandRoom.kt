/*
 * A stand room page as returned by StandParser.parseRoom: its ids, titles, category and houses,
 * plus an optional product collection.
 */
package com.ixlenor.falibrary.entry.stand

import java.io.Serializable

class KStandRoom : Serializable {
    var standRoomId: String = ""
    var standRoomTitle: String = ""
    var standRoomSubTitle: String = ""
    var standRoomType: Int = 0
    var categoryId: String = ""
    var categoryLevel: Int = 0
    /**
     * Stays null unless the JSON has a productCollection key.
     */
    var productCollection: KCollection? = null
    var standHouses: List<KStandHouse> = arrayListOf()

    companion object {
        const val HOME_STANDROOM = 100
        const val CATEGORY_STANDROOM = 200
        const val NORMAL_STANDROOM = 300
    }
}
