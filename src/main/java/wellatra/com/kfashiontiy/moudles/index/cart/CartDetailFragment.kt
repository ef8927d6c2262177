/*
 * Shows the cart totals as a cancelable dialog. onCreateView inflates the layout and stores it as
 * mContentView. It then runs initViews, which wires a close icon that dismisses the dialog and
 * asks the embedded CartSubTotalView to load and display the current totals.
 */
package wellatra.com.kfashiontiy.moudles.index.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.moudles.base.BaseDialogFragment

class CartDetailFragment : BaseDialogFragment() {

    private var cartSubTotalView: CartSubTotalView? = null

    private lateinit var closeImgView: ImageView

    fun initViews() {
        closeImgView = mContentView.findViewById(R.id.cart_total_close)
        activity?.let {
            closeImgView.setImageDrawable(createIconDrawable(it, Ionicons.Icon.ion_android_close, 12, ContextCompat.getColor(it, R.color.y_icon_lighter)))
        }
        closeImgView.setOnClickAvoidRepeat {
            dismiss()
        }
        // Nullable cast: if the layout lacks this id, the view stays null and the refresh below is
        // skipped.
        cartSubTotalView = mContentView.findViewById<View>(R.id.cart_total_view) as CartSubTotalView?
        cartSubTotalView?.refreshTotals()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.f_index_cart_detail_total, null)
        // Must be set before initViews, which looks up every child through mContentView.
        mContentView = view
        isCancelable = true
        dialog?.setCanceledOnTouchOutside(true)
        initViews()

        applyBottomStyle()

        return mContentView
    }
}
