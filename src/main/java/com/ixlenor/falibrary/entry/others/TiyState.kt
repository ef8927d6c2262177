/*
 * A region that also carries a country code, which is empty by default.
 */
package com.ixlenor.falibrary.entry.others

import com.ixlenor.falibrary.entry.region.TiyRegion

class TiyState @JvmOverloads constructor(var countryCode: String = "") : TiyRegion()
