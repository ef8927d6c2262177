/*
 * Describes one section of a stand room: its show type, titles, column count, order, size and
 * items, as built by StandParser.parseHouse. The nested Type enum maps the numeric showType from
 * JSON to a layout kind.
 */
package com.ixlenor.falibrary.entry.stand

import com.ixlenor.falibrary.entry.base.BaseEntry
import java.io.Serializable

class KStandHouse : BaseEntry(), Serializable {
    var id: String = ""
    var showType: Type = Type.UNSUPPORT_TYPE
    var standHouseTitle: String = ""
    var standHouseSubTitle: String = ""
    var colNumber: Int = 2
    var sequence: Int = 0
    var width: Int = 0
    var height: Int = 0
    var standItems: List<KStandItem> = arrayListOf()
    /**
     * Declaration order differs from code order, so map values by code, never by ordinal.
     */
    enum class Type
        (var code: Int) {
        Banner(1), SINGLE_IMAGE_TYPE(2), IMAGES_FLAP_TYPE(4),
        UNSUPPORT_TYPE(-1)
        , THREE_IMGS_LEFT_TYPE(5)
        , THREE_IMGS_RIGHT_TYPE(6)
        , CATEGORY_TYPE(7)
        , NAVIGATION_TYPE(8)
        ,PRODUCT_LIST_TYPE(3)
        ,E_TYPE(6000)
        ,F_TYPE(7000)
        ,G_TYPE(8000)
        ,IMAGES_COLUMN_TYPE(900)
        ;

        companion object {
            // falls back to UNSUPPORT_TYPE when no entry has the given code
            fun fromCode(code: Int): Type {
                var type = UNSUPPORT_TYPE
                // Scans every entry; since no two entries share a code, the result is the single
                // match, e.g. 3 yields PRODUCT_LIST_TYPE.
                for (t in values()) {
                    if (t.code == code) {
                        type = t
                    }
                }
                return type
            }
        }
    }

    override val isStandHouse: Boolean get() {
        return true
    }

    /**
     * Passes the BaseEntry value through unchanged.
     */
    override val type: Int get() {

        return super.type
    }
}
