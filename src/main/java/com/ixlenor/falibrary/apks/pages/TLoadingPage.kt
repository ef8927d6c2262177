/*
 * Loading page settings: a title string and an integer logo identifier.
 */
package com.ixlenor.falibrary.apks.pages

import com.ixlenor.falibrary.apks.TSiteInfo

/**
 * Loading page
 */
class TLoadingPage : TSiteInfo() {
    var logoTitle: String = ""

    var logoId: Int = 0
}
