/*
 * Login page settings: a third-party login switch plus terms and privacy URLs.
 */
package com.ixlenor.falibrary.apks.pages

import com.ixlenor.falibrary.apks.TSiteInfo

/**
 * login page
 */
class TLoginPage : TSiteInfo() {

    var thirdLoginSupport: Boolean = false

    var termsOfUse: String = ""

    var privacyPlicy: String = ""
}
