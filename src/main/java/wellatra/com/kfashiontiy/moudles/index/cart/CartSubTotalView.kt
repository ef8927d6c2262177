/*
 * Displays cart totals inside a RelativeLayout. Construction inflates the cart total layout into
 * the view. Each refreshTotals call reloads the shared CartCaculation from StoreHolder, writes the
 * subtotal and pay total, and shows or hides the coupon row, so the view updates only when
 * refreshTotals is called.
 */
package wellatra.com.kfashiontiy.moudles.index.cart

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.session.AppKeys
import app.session.StoreHolder
import com.ixlenor.falibrary.utils.NumberUtils
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.formatUsdPrice
import wellatra.com.kfashiontiy.moudles.cart.CartCaculation
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

class CartSubTotalView(
    context: Context, attrs: AttributeSet
) : RelativeLayout(context, attrs) {
    private lateinit var mRootView: View

    /** 🔹 工具函数：根据资源ID格式化字符串 */
    fun formatString(resId: Int, vararg param: Any?): String? {
        // Substitutes param into the resource's format specifiers with String.format; passing
        // fewer arguments than the specifiers need throws at runtime.
        return context?.resources
            ?.getString(resId)
            ?.let { String.format(it, *param) }
    }

    /**
     * Overwritten on every refresh; null when StoreHolder holds no calculation.
     */
    var cartCaculation: CartCaculation? = null

    init {
        inflateRootView()
    }

    private fun loadCartCaculation() {
        cartCaculation =
            StoreHolder.instance().get<CartCaculation?>(AppKeys.getCartCaculation(), null)
    }


    private fun inflateRootView() {
        // With this as root, the layout attaches to the view and inflate returns this, so
        // mRootView is the view itself.
        mRootView = LayoutInflater.from(context).inflate(R.layout.cart_total_view, this)
    }

    fun refreshTotals() {
        loadCartCaculation()
        val cartCaculation = cartCaculation
        // With no stored calculation, the views keep whatever they last showed.
        if (cartCaculation != null) {
            // Only the subtotal is rounded to two places here; the pay total is formatted as
            // stored.
            mRootView.findViewById<TextView>(R.id.cart_item_total).text =
                context?.formatUsdPrice(NumberUtils.round(cartCaculation.subTotal, 2)).toString()
            mRootView.findViewById<TextView>(R.id.cart_order_total).text =
                context?.formatUsdPrice(cartCaculation.totalPayMoney)
            if (cartCaculation.coupon != null) {
                mRootView.findViewById<RelativeLayout>(R.id.cart_total_coupon_ly).visibility =
                    View.VISIBLE
                val couponTvView = mRootView.findViewById<TextView>(R.id.cart_full_cut_coupon)
                couponTvView.visibility = View.VISIBLE
                val couponView = mRootView.findViewById<TextView>(R.id.cart_total_coupon)

                couponView.text =
                    "- " + context?.formatUsdPrice(cartCaculation.couponCut).toString()
                // A null amountTitle is passed as 0, and the minimum amount is prefixed with "US$"
                // before substitution.
                val formatCouponcutStr = formatString(
                    R.string.cart_coupon_cut,
                    cartCaculation.coupon?.amountTitle ?: 0,
                    "US$".plus(cartCaculation.coupon?.minAmount)
                )
                if (formatCouponcutStr != null) {
                    // The formatted text goes through the translator for the same label made
                    // visible above, rather than being set directly.
                    TranslationCaches.getTranslator().translateView(
                        mRootView.findViewById<TextView>(R.id.cart_full_cut_coupon),
                        formatCouponcutStr
                    )
                }

            } else {
                // Without a coupon, both the coupon row and the full-cut label are hidden, so a
                // coupon shown by an earlier refresh disappears.
                mRootView.findViewById<RelativeLayout>(R.id.cart_total_coupon_ly).visibility =
                    View.GONE
                mRootView.findViewById<TextView>(R.id.cart_full_cut_coupon).visibility = View.GONE
            }
        }
    }


}
