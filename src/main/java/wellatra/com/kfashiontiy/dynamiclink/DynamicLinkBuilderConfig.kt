/*
 * Fills a Firebase DynamicLink.Builder with fixed values: a home-page link, the domain prefix,
 * Android and iOS app parameters, analytics tags and social preview text. Because the object is a
 * (DynamicLink.Builder) -> Unit, it can be passed wherever a builder lambda is expected.
 */
package wellatra.com.kfashiontiy.dynamiclink

import android.net.Uri
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.googleAnalyticsParameters
import com.google.firebase.dynamiclinks.ktx.iosParameters
import com.google.firebase.dynamiclinks.ktx.itunesConnectAnalyticsParameters
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters

// Fixed configuration for a generic dynamic link to the home page.
internal object DynamicLinkBuilderConfig : (DynamicLink.Builder) -> Unit {
    /**
     * Each call sets these fields on the given builder, so any earlier values for the same fields
     * are replaced rather than merged.
     */
    override fun invoke(builder: DynamicLink.Builder) {
        with(builder) {
            link = Uri.parse("https://www.shop.example/")
            domainUriPrefix = "https://link.shop.example"
            // The Android minimum is an integer, while the iOS minimum below is a version string.
            androidParameters("com.example.shop") { minimumVersion = 3813 }
            iosParameters("com.example.Shop") {
                appStoreId = "YOUR_APP_STORE_ID"
                minimumVersion = "1.0.1"
            }
            googleAnalyticsParameters {
                source = "orkut"
                medium = "social"
                campaign = "example-promo"
            }
            itunesConnectAnalyticsParameters {
                providerToken = "123456"
                campaignToken = "example-promo"
            }
            socialMetaTagParameters {
                title = "Example of a Dynamic Link"
                description = "This link works whether the app is installed or not!"
            }
        }
    }

}
