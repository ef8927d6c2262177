/*
 * Opens the zoomable image dialog when a top product image is tapped. The image list is passed as
 * a dialog argument, and the tapped index goes into StoreHolder. Page changes in the dialog move
 * the detail page pager to the same page.
 */
package wellatra.com.kfashiontiy.moudles.shop

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.FragmentViewExtra
import wellatra.com.kfashiontiy.extra.showDialogSafely
import wellatra.com.kfashiontiy.moudles.shop.detail.ZoomScanDialogFragment
import app.session.StoreHolder
import app.session.AppKeys

internal class TopImageClickAction(val adapter: ShopDetailFragment.TopImgsAdapter, val position: Int) : () -> Unit {

    override fun invoke() {
        val fragment = ZoomScanDialogFragment()
        // Moves the pager without animation, so the page behind the dialog matches the zoomed
        // image when the dialog closes.
        fragment.withPageListener { (FragmentViewExtra.findView(adapter.fragment, R.id.product_detail_pager) as ViewPager).setCurrentItem(it, false) }
        val args = Bundle()
        // Copies the images into an ArrayList so the list can be stored with putSerializable.
        val images = ArrayList(adapter.fragment.topImgs)
        args.putSerializable(AppKeys.getYspProductImagesList(), images)
        fragment.arguments = args
        // The start index travels through StoreHolder rather than the dialog arguments, under the
        // default index key.
        StoreHolder.instance().put(AppKeys.getYspProductImageDefaultIndex(), position)
        fragment.showDialogSafely(adapter.fragment.fragmentManager, ZoomScanDialogFragment::class.java.name)
    }
}
