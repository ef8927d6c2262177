/*
 * Shares a product as a Firebase short dynamic link from a fragment. share checks the context,
 * product and color, then shows a progress dialog. generateShortLink then builds a product URL
 * carrying the product code, id and color code, and requests a short link asynchronously. On
 * success, shareLink dismisses the dialog, records a sharing event and opens a text/plain share
 * chooser with the short link. On failure, the dialog is only dismissed. The dialog therefore
 * stays visible until one of those callbacks runs, or until building the request throws.
 */
package wellatra.com.kfashiontiy.dynamiclink

import android.content.Intent
import android.net.Uri
import com.ixlenor.falibrary.analysis.TEventShop
import com.ixlenor.falibrary.apks.AppSettings
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.entry.product.ProductColor
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.component1
import com.google.firebase.dynamiclinks.ktx.component2
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.googleAnalyticsParameters
import com.google.firebase.dynamiclinks.ktx.iosParameters
import com.google.firebase.dynamiclinks.ktx.itunesConnectAnalyticsParameters
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters
import com.google.firebase.ktx.Firebase
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.showProgressDialog
import wellatra.com.kfashiontiy.moudles.base.BaseFragment

class TiyDynamicLinkUtils {
    companion object {
        /**
         * Does nothing when the fragment has no context or when product or color is null; a null
         * colorCode inside a non-null color is still passed on.
         */
        fun share(fragment: BaseFragment, product: Product?, color: ProductColor?) {
            fragment.run {
                if (context != null && product != null && color != null) {
                    showProgressDialog(true)
                    if (context != null) {
                        try {
                            generateShortLink(fragment, product, color.colorCode)
                        } catch (e: java.lang.Exception) {
                            dismissProgress()
                        }
                    }
                }
            }
        }

        private fun generateShortLink(fragment: BaseFragment, product: Product, colorCode: String?) {
            Firebase.dynamicLinks.shortLinkAsync {
                link = Uri.parse("https://www.shop.example/products/${product.productCode}.html?type=101&productId=" + product.productId + "&colorCode=$colorCode")
                domainUriPrefix = "https://link.shop.example"
                androidParameters("com.example.shop") {
                    // The Android minimum version and the iOS bundle id, App Store id and minimum
                    // version are read from AppSettings on each call, unlike the fixed domain and
                    // analytics values.
                    minimumVersion = AppSettings.accessor.dynamicLinkUrl.dynamicAndroidMinimumVersion
                }
                iosParameters(AppSettings.accessor.dynamicLinkUrl.iosBundleId) {
                    appStoreId = AppSettings.accessor.dynamicLinkUrl.dynamicIosAppStoreId
                    minimumVersion = AppSettings.accessor.dynamicLinkUrl.dynamicIosMinimumVersion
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
            }.addOnSuccessListener { (shortLink, previewLink) ->
                shareLink(fragment, shortLink, previewLink)
            }.addOnFailureListener {
                // On failure nothing is shared or logged; closing the dialog is the only effect.
                fragment.dismissProgress()
            }
        }

        private fun shareLink(fragment: BaseFragment, shortLink: Uri?, previewLink: Uri?) {
            // The dialog is dismissed first so that it closes even when the fragment is no longer
            // attached and no chooser is started.
            fragment.dismissProgress()
            // The event is committed before the attachment check, so it is recorded even if no
            // chooser appears.
            TEventShop.detail_sharing.commit(fragment.context)

            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Look at this on ${AppSettings.accessor.brand}:\n$shortLink"
            )
            shareIntent.type = "text/plain"

            // The success callback can arrive after the fragment has left its screen; when
            // isAttached is false, the link is dropped without being shared.
            if (fragment.isAttached()) {
                fragment.startActivity(Intent.createChooser(shareIntent, "Share To"))
            }
        }
    }
}
