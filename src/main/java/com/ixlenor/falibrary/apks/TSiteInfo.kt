/*
 * Serializable base giving every page settings class two empty-string site fields.
 */
package com.ixlenor.falibrary.apks

import java.io.Serializable

open class TSiteInfo:Serializable {
    var siteNameUrl = ""

    var paypalCallbackFlag = ""
}
