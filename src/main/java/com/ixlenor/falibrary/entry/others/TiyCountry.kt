/*
 * A region with a phone code, an image string and a tax flag that defaults to true.
 */
package com.ixlenor.falibrary.entry.others

import com.ixlenor.falibrary.entry.region.TiyRegion

class TiyCountry : TiyRegion() {
    var countryPhoneCode:Int = 0
    var countryImg:String = ""
    var isNeedTax:Boolean = true
}
