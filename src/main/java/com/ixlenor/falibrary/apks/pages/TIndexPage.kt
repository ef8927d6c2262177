/*
 * Index page settings; adds only the new-user welcome image URL.
 */
package com.ixlenor.falibrary.apks.pages

import com.ixlenor.falibrary.apks.TSiteInfo

/**
 * index page
 */
class TIndexPage : TSiteInfo() {
    var newUserWelecomeImgUrl: String = ""
}
