/*
 * Index user page settings, adding the FAQ URL to TSiteInfo's fields.
 */
package com.ixlenor.falibrary.apks.pages

import com.ixlenor.falibrary.apks.TSiteInfo

/**
 * index user page
 */
class TIndexUserPage : TSiteInfo() {
    var faqUrl: String = ""
}
