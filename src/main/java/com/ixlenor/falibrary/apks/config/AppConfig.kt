/*
 * Defines the settings a build supplies: mutable fields with base defaults that a subclass's init
 * block may overwrite, and abstract getters for site info and per-page settings objects. The
 * language and country setters accept a value but keep nothing, so no stored state changes through
 * them.
 */
package com.ixlenor.falibrary.apks.config

import com.ixlenor.falibrary.apks.TSiteInfo
import com.ixlenor.falibrary.apks.pages.TDynamicLinkUrl
import com.ixlenor.falibrary.apks.pages.TIndexPage
import com.ixlenor.falibrary.apks.pages.TIndexUserPage
import com.ixlenor.falibrary.apks.pages.TLoadingPage
import com.ixlenor.falibrary.apks.pages.TLoginPage
import com.ixlenor.falibrary.apks.pages.TShopDetaiPage

abstract class AppConfig {
    var enabled = true
    var currency = "USD"
    var brand = ""
    var providerAuthority = ""
    var retryCount = -1


    // The given value is not stored.
    fun setLanguage(language: String) {

    }
    // The given value is not stored.
    fun setCountry(country: String) {

    }

    abstract val siteInfo: TSiteInfo

    abstract val dynamicLinkUrl: TDynamicLinkUrl

    abstract val indexPage: TIndexPage

    abstract val indexUserPage: TIndexUserPage

    abstract val loadingPage: TLoadingPage

    abstract val loginPage: TLoginPage

    abstract val shopDetailPage: TShopDetaiPage

}
