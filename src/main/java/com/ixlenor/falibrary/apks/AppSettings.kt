/*
 * Gives app-wide read access to one configuration object, built once when AppSettings is first
 * used. Accessor forwards every property to that config on each read, so nothing is cached here
 * and each page value is whatever the config's getter returns at that moment.
 */
package com.ixlenor.falibrary.apks

import com.ixlenor.falibrary.apks.config.AppConfig
import com.ixlenor.falibrary.apks.config.DefaultAppConfig

object AppSettings {

    val config: AppConfig = DefaultAppConfig()

    @JvmField val accessor = Accessor

    object Accessor {
        val dynamicLinkUrl
            get() = config.dynamicLinkUrl
        val brand: String
            get() = config.brand
        /** The site a request comes from: the brand this build is configured for. */
        fun getSiteCode(): String = config.brand
        val siteInfo
            get() = config.siteInfo
        val currency: String
            get() = config.currency
        val indexPage
            get() = config.indexPage
        val indexUserPage
            get() = config.indexUserPage
        val loginPage
            get() = config.loginPage
        val providerAuthority
            get() = config.providerAuthority
        val shopDetailPage
            get() = config.shopDetailPage
        val retryCount
            get() = config.retryCount
        val loadingPage
            get() = config.loadingPage
        /**
         * False with the default config, whose init block overrides the base default of true.
         */
        val isEnabled: Boolean
            get() = config.enabled
    }
}
