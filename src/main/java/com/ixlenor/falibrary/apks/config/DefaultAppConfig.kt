/*
 * Supplies the shipped configuration values. Its init block runs after AppConfig's field
 * initializers, so the assignments there replace the base defaults: enabled is turned off, brand
 * and provider authority are set, and the retry count becomes 10. Every page getter builds and
 * fills a new object on each call, so changes made to a returned object are lost on the next read
 * and callers never share an instance.
 */
package com.ixlenor.falibrary.apks.config

import app.ui.ids.LayoutIds
import com.ixlenor.falibrary.apks.TSiteInfo
import com.ixlenor.falibrary.apks.pages.TDynamicLinkUrl
import com.ixlenor.falibrary.apks.pages.TIndexPage
import com.ixlenor.falibrary.apks.pages.TIndexUserPage
import com.ixlenor.falibrary.apks.pages.TLoadingPage
import com.ixlenor.falibrary.apks.pages.TLoginPage
import com.ixlenor.falibrary.apks.pages.TShopDetaiPage

class DefaultAppConfig : AppConfig() {

    /**
     * Only the field assignments have an effect; setLanguage and setCountry keep nothing, so their
     * calls leave the config as it was.
     */
    init {

        setLanguage("en")
        enabled = false
        setCountry("en")

        currency = "USD"

        brand = "ShopBrand"

        providerAuthority = "wellatra.com.kfashiontiy.provider"

        retryCount = 10
    }

    override val siteInfo: TSiteInfo
        get() {
            // The inherited TSiteInfo fields are set only here; the page getters below leave them
            // empty on their own objects.
            return TSiteInfo().apply {
                siteNameUrl = "https://app.shop.example/"
                paypalCallbackFlag = "com.wellatra.paypal"
            }
        }

    override val dynamicLinkUrl: TDynamicLinkUrl
        get() {
            return TDynamicLinkUrl().apply {
                // Kept as an Int, while the iOS minimum version below is a string.
                dynamicAndroidMinimumVersion = 3813
                dynamicIosAppStoreId = "YOUR_APP_STORE_ID"
                dynamicIosMinimumVersion = "1.0.1"
                iosBundleId = "com.ixlenor.Faws"
            }
        }

    override val indexPage: TIndexPage
        get() {
            return TIndexPage().apply {
                newUserWelecomeImgUrl = "https://image.shop.example/imgs/new_user_welcome.jpg"
            }
        }

    override val indexUserPage: TIndexUserPage
        get() {
            return TIndexUserPage().apply {
                faqUrl = "https://docs.shop.example/help/faq"
            }
        }

    override val loadingPage: TLoadingPage
        get() {
            return TLoadingPage().apply {
                logoTitle = "Best Online Wholesale Market for Wholesalers"
                // Read from LayoutIds each time this getter runs, not captured at construction.
                logoId = LayoutIds.resourceId
            }
        }

    override val loginPage: TLoginPage
        get() {
            return TLoginPage().apply {
                termsOfUse = "https://docs.shop.example/terms-and-privacy/terms-and-conditions"
                privacyPlicy = "https://docs.shop.example/terms-and-privacy/privacy-policy"
                // Set to true here; TLoginPage itself defaults to false.
                thirdLoginSupport = true
            }
        }

    override val shopDetailPage: TShopDetaiPage
        get() {
            return TShopDetaiPage().apply {
                sizeChartGuide = "https://docs.shop.example/business/size-chart-guide"
                orderAndPayment = "https://docs.shop.example/business/order-and-payment"
                shippingAndTracking = "https://docs.shop.example/business/about-shipping"
                dutiesAndTaxes = "https://docs.shop.example/business/duties-and-taxes"
                afterSalesService = "https://docs.shop.example/business/replacement-or-refund"
            }
        }
}
