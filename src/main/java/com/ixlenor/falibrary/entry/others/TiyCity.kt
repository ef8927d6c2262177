/*
 * A region that also records the codes of its country and state.
 */
package com.ixlenor.falibrary.entry.others

import com.ixlenor.falibrary.entry.region.TiyRegion

class TiyCity(
    var countryCode:String = "",
    var stateCode:String = ""
) : TiyRegion()
