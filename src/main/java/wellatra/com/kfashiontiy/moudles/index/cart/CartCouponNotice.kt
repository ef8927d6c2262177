/*
 * Drives the text of a cart notify bar that advertises coupons and opens the coupon list when
 * tapped. updateTip picks one message in priority order: the selected coupon's discount, otherwise
 * the first listed coupon expiring within a day, otherwise the number of usable coupons or a
 * no-coupon tip. The constructor only wires the click handler, so the bar shows no coupon text
 * until updateTip or updateCoupon is called. Every message goes through a TranslationCaches
 * translateView call onto notifyBar's title view.
 */
package wellatra.com.kfashiontiy.moudles.index.cart

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.ixlenor.falibrary.analysis.TEventCart
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.utils.DateUtils
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.formatString
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.widgets.notify.TiyNotifyView
import java.util.Date

class CartCouponNotice(
    val context: Context?,
    private val notifyView: TiyNotifyView,
    private var coupons: List<KCoupon>,
    private var selectedCoupon: KCoupon?,
    val showList: () -> Unit
) {
    /**
     * Built only when a context is present; with a null context these drawables are null.
     */
    private val iconCoupon = context?.let { ContextCompat.getDrawable(it, R.mipmap.user_coupons) }
    private val iconGreenCircle = context?.let {
        createIconDrawable(
            it,
            Ionicons.Icon.ion_record,
            7,
            resolveColor(it, R.color.y_text_primary)
        )
    }
    private val iconRedCircle = context?.let {
        createIconDrawable(
            it,
            Ionicons.Icon.ion_record,
            7,
            resolveColor(it, R.color.y_text_primary)
        )
    }
    private var notifyBar: TiyNotifyView? = notifyView
    /**
     * Formats coupon_off_over with the coupon title (empty when null) and the minimum amount
     * prefixed by US$, so a minAmount of 50 becomes US$50; with no selected coupon nothing
     * changes.
     */
    private fun showSelectedCouponAmount() {
        selectedCoupon?.let {
            TranslationCaches.getLargeCache().translateView(
                notifyBar?.titleTV,
                formatString(context, R.string.coupon_off_over, it.amountTitle ?: "", "US$${it.minAmount}")
            )
        }
    }

    fun updateTip() {
        if (selectedCoupon != null) {
            showSelectedCouponAmount()
        } else {
            val nearExpire = mutableListOf<KCoupon>().apply {
                coupons.forEach {
                    // The window is 86,400,000 ms (one day); an already expired timestamp gives a
                    // negative difference and is also collected.
                    if (it.expiredTimeStamp - System.currentTimeMillis() <= 24 * 60 * 60 * 1000) {
                        add(it)
                    }
                }
            }
            if (nearExpire.isNotEmpty()) {
                showExpiringCoupons(nearExpire)
            } else {
                showUsableCount()
            }
        }

    }

    private fun showExpiringCoupons(coupons: MutableList<KCoupon>) {
        if (coupons.isEmpty()) return
        // Only the first near-expiry coupon in list order is described.
        val coupon = coupons[0]
        val rest = coupon.expiredTimeStamp - Date().time
        TranslationCaches.getSmallCache().translateView(
            notifyBar?.titleTV,
            formatString(
                context,
                R.string.coupon_expire_detail,
                coupon.amountTitle,
                DateUtils.getHours(rest)
            )
        )
    }

    private fun showUsableCount() {
        // A count above 99 is shown as 99+, so 150 coupons read 99+ and 5 read 5.
        if (coupons.size > 0) {
            TranslationCaches.getLargeCache().translateView(
                notifyBar?.titleTV,
                formatString(
                    context,
                    R.string.coupon_usable_info,
                    if (coupons.size > 99) "99+" else coupons.size.toString()
                )
            )
        } else {
            // With a null context the no-coupon tip is skipped and the title keeps its previous
            // text.
            context?.resources?.getString(R.string.coupon_no_coupon_tip)?.let {
                TranslationCaches.getSmallCache().translateView(
                    notifyBar?.titleTV,
                    it
                )
            }
        }
    }

    fun hide() {
        notifyBar?.visibility = View.GONE
    }

    fun show() {
        notifyBar?.visibility = View.VISIBLE
    }


    /**
     * Passing null clears the selection and falls back to the expiry or count message.
     */
    fun updateCoupon(coupon: KCoupon?) {
        this.selectedCoupon = coupon
        updateTip()
    }

    fun bindClick() {
        notifyBar?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                TEventCart.cart_select_coupon.commit(context)
                showList()
            }
        })
    }

    init {
        notifyBar = notifyView
        bindClick()
    }
}
