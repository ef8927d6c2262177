/*
 * Handles a tap on the size guide. It shows a confirm dialog with the given description, and on
 * confirmation opens BrowserActivity on the size chart guide URL from AppSettings.
 */
package wellatra.com.kfashiontiy.moudles.shop

import com.ixlenor.falibrary.apks.AppSettings
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.createFragmentDialog
import wellatra.com.kfashiontiy.extra.getStringById

internal class SizeGuideClickAction(private val fragment: ShopDetailFragment) : (String?) -> Unit {

    override fun invoke(desc: String?) {
        // A null description shows no dialog at all.
        desc?.let {
            val dialog = fragment.createFragmentDialog(msg = it, positiveText = fragment.getStringById(R.string.y_ok),
                    negativeText = fragment.getStringById(R.string.y_cancel),
                    positive = { dialog -> fragment.startActivityForResult(BrowserActivity.createIntentFromId(fragment.activity, R.string.bar_title_browser_size_guide, AppSettings.accessor.shopDetailPage.sizeChartGuide), 9527) })
            // The dialog factory may return null, in which case nothing is shown.
            dialog?.show()
        }
    }
}
