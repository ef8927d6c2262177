/*
 * Deep-link settings: minimum app versions and iOS store and bundle identifiers.
 */
package com.ixlenor.falibrary.apks.pages

import com.ixlenor.falibrary.apks.TSiteInfo

class  TDynamicLinkUrl : TSiteInfo() {
    var dynamicAndroidMinimumVersion = 0
    var dynamicIosMinimumVersion = ""
    var dynamicIosAppStoreId = ""
    var iosBundleId = ""
}
