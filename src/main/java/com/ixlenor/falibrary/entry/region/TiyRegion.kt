/*
 * Serializable region record with a code, names and an open flag, classed by type as country,
 * state or city.
 */
package com.ixlenor.falibrary.entry.region

import java.io.Serializable

open class TiyRegion : Serializable {
    var code: String = ""
    var name: String = ""
    var nameCn: String = ""
    var isOpened = 1//是否开放

    companion object {
        const val REGION_COUNTRY = 100
        const val REGION_STATE = 200
        const val REGION_CITY = 300
    }

    /**
     * Defaults to the REGION_COUNTRY value.
     */
    var type = 100
}
