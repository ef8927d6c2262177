/*
 * Renders one KCoupon as a card inside a LinearLayout, checked against an optional cart total.
 * bindCoupon and bindCouponNoCart store the coupon and cartAmount, then call refreshViews.
 * refreshViews sets the background, colors, invalid icon and texts from the same checks: used,
 * expired, not yet started and minimum amount met. A cartAmount of 0.0 means there is no cart, so
 * the minimum check passes and no saving text is built. The description and expiry texts are
 * passed through TranslationCaches.largeCache.translateView instead of being assigned directly.
 */
package wellatra.com.kfashiontiy.moudles.user.coupon

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.utils.DateUtils
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.formatString
import wellatra.com.kfashiontiy.extra.getStringOrEmpty
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import java.util.Date

class CouponView(
        context: Context?,
        attrs: AttributeSet?
) : LinearLayout(context, attrs) {
    enum class CouponViewModel {
        CartChoose, UserUnuser, UserExpire
    }

    private var coupon: KCoupon? = null
    /**
     * Zero is the no-cart marker, which both isMinAmountMet and hasCartAmount test for;
     * bindCouponNoCart resets it to zero.
     */
    private var cartAmount: Double = 0.0

    // items
    lateinit var couponItemLy: View
    lateinit var couponTitleView: TextView
    lateinit var couponDescView: TextView
    lateinit var couponOffView: TextView
    lateinit var couponExpireView: TextView
    lateinit var couponSelectImage: ImageView
    lateinit var couponInvalidIcon: ImageView


    /**
     * initViews has to run here so that every lateinit view is assigned before a bind call reaches
     * refreshViews.
     */
    init {
        setup()
        initViews()
    }

    private fun setup() {
    }

    /**
     * Any one of expired, used, not yet started or under the cart minimum gives the invalid dotted
     * outline.
     */
    private fun getBackgroundRes(): Int {
        if (coupon?.isExpired() == true || coupon?.isUsed() == true || !isMinAmountMet() || coupon?.isFuture() == true) {
            return R.drawable.coupon_invalid_dotted_stroke
        }
        return R.drawable.coupon_valid_dotted_stroke
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.coupon_item_detail, this)
        couponItemLy = findViewById(R.id.coupon_item)
        couponTitleView = findViewById(R.id.coupon_item_title)
        couponDescView = findViewById(R.id.coupon_item_desc)
        couponOffView = findViewById(R.id.coupon_item_off)
        couponExpireView = findViewById(R.id.coupon_item_expire)
        couponSelectImage = findViewById(R.id.coupon_select)
        couponInvalidIcon = findViewById(R.id.coupon_invalid_icon)
        // The checkmark is set once; bindCoupon only switches its visibility for the selected
        // coupon.
        couponSelectImage.setImageDrawable(
                context.createIconDrawable(
                        icon = Ionicons.Icon.ion_checkmark_circled,
                        size = 20,
                        color = context.resolveColor(R.color.y_text_primary)
                )
        )
    }

    /**
     * Only used or expired coupons show the invalid icon; not-yet-started or under-minimum coupons
     * get the invalid styling without it.
     */
    private fun getInvalidIconVisibility(): Int {
        if (coupon?.isUsed() == true || coupon?.isExpired() == true) {
            return View.VISIBLE
        }
        return View.GONE
    }

    /**
     * For example, 3 days gives 3 * 86,400,000 = 259,200,000 ms.
     */
    private fun daysToMillis(days: Long): Long {
        return days * 24 * 60 * 60 * 1000
    }

    /**
     * With cartAmount 50.0 and minAmount 80.0 this returns false; a null minAmount counts as 0, so
     * it passes.
     */
    private fun isMinAmountMet(): Boolean {
        if (cartAmount == 0.toDouble()) {
            return true
        }
        return (coupon?.minAmount ?: 0.toDouble()) <= cartAmount
    }

    private fun hasCartAmount() = cartAmount != 0.toDouble()

    /**
     * Used or expired always gives the muted color; otherwise a cart context, a future start or an
     * expiry within three days gives the primary color.
     */
    private fun getExpireColorRes(): Int {
        if (coupon?.isExpired() == true || coupon?.isUsed() == true) {
            return R.color.y_text_desc
        } else {
            if (hasCartAmount() || coupon?.isFuture() == true) {
                return R.color.y_text_primary
            } else if (isExpiringSoon()) {
                return R.color.y_text_primary
            } else {
                return R.color.y_text_desc
            }
        }
    }

    /**
     * The branches are checked in order: used, expired, not started, under the cart minimum, then
     * time left. So a used coupon shows its use date even when it has also expired.
     */
    private fun getExpireText(): String {
        if (coupon == null) {
            return ""
        }
        val expire = coupon!!
        val expireOnDate = DateUtils.format(expire.expiredTimeStamp, "MMM d, yyyy HH:mm")
        if (expire.isUsed()) {
            return "${context.getStringOrEmpty(R.string.coupon_item_use_on)} ${DateUtils.format(expire.usedTimeStamp, "MMM d, yyyy HH:mm")}"
        } else if (expire.isExpired() && !expire.isUsed()) {
            return "${context.getStringOrEmpty(R.string.coupon_item_expired_on)} $expireOnDate"
        } else if (expire.isFuture()) {
            val start = DateUtils.format(expire.startTimeStamp, "MMM d, yyyy HH:mm")
            return "${context.getStringOrEmpty(R.string.coupon_item_start_on)} $start"
        } else if (hasCartAmount() && !isMinAmountMet()) {
            return context.formatString(R.string.coupon_item_valid_on, "US$${expire.minAmount}")
        } else {
            val couponOpt =
                    if (hasCartAmount()) context.formatString(R.string.coupon_item_save_for, "US$${expire.cutAmount}") else ""
            // time left until expiry
            val expireMs = expire.expiredTimeStamp - Date().time
            // saving line goes above the expiry line only when there is one
            val prefix = if (couponOpt.isEmpty()) "" else "$couponOpt\n"
            // < 3 days
            return if (expireMs <= daysToMillis(3)) {
                // With 20 hours left the text counts hours; with less than one hour it falls back
                // to the full expiry date.
                if (expireMs <= daysToMillis(1)) {
                    val hours = DateUtils.getHours(expireMs)
                    if (hours < 1) {
                        // expire after several minutes
                        val expire = "$prefix${context.getStringOrEmpty(R.string.coupon_item_will_expired_on)} $expireOnDate"
                        expire
                    } else {
                        // < 1 days, Expires in 1,2 hours
                        val expire = "$prefix${context.formatString(R.string.coupon_item_will_expired_in_hours, hours)}"
                        expire
                    }
                } else {
                    // Expires in 3,2 days
                    val days = DateUtils.getDays(expireMs)
                    val expire = "$prefix${context.formatString(R.string.coupon_item_will_expired_in_days, days)}"
                    expire
                }
            } else {
                // With more than three days left on an active coupon, the expiry date is shown
                // only without a cart; with a cart only the saving line remains. Otherwise
                // couponOpt is returned, which is empty when there is no cart.
                if ((expire.startTimeStamp < Date().time) and (expire.expiredTimeStamp > Date().time)) {
                    if (!hasCartAmount()) {
                        "${context.getStringOrEmpty(R.string.coupon_item_will_expired_on)} $expireOnDate"
                    } else couponOpt
                } else {
                    couponOpt
                }
            }
        }
    }

    private fun getTitleColorRes(): Int {
        // These are the same invalid conditions as getBackgroundRes, so the title and the outline
        // agree.
        if (coupon?.isUsed() == true || coupon?.isExpired() == true || coupon?.isFuture() == true || !isMinAmountMet()) {
            // invalid coupon
            return R.color.y_text_desc
        } else {
            return R.color.y_text_primary
        }
    }

    private fun refreshViews() {
        // background
        couponItemLy.setBackgroundResource(getBackgroundRes())
        couponTitleView.text = "${coupon?.amountTitle}"
        val titleColor = context.resolveColor(getTitleColorRes())
        couponTitleView.setTextColor(titleColor)
        // The off label shares the title color, so both are muted together.
        couponOffView.setTextColor(titleColor)
        // description
        TranslationCaches.largeCache.translateView(
                couponDescView,
                context.formatString(R.string.coupon_item_over, "US$${coupon?.minAmount ?: 0}")
        )
        // expire
        couponExpireView.setTextColor(context.resolveColor(getExpireColorRes()))
        couponInvalidIcon.visibility = getInvalidIconVisibility()
        TranslationCaches.largeCache.translateView(couponExpireView, getExpireText())
    }

    /**
     * Returns true only when expiry is more than 0 and at most three days away. A null coupon
     * gives a negative value and so false.
     */
    private fun isExpiringSoon(): Boolean {
        var expire = 0L
        if (coupon != null) {
            expire = coupon!!.expiredTimeStamp - Date().time
        } else {
            expire = 0 - Date().time
        }
        return expire > 0 && expire <= daysToMillis(3)
    }

    fun bindCoupon(
            position: Int,
            coupon: KCoupon,
            cartAmount: Double,
            selectedCoupon: KCoupon?,
            clickItem: (KCoupon) -> Unit = {}
    ) {
        this.coupon = coupon
        this.cartAmount = cartAmount
        refreshViews()
        // The ids are compared ignoring case; with no selected coupon the checkmark is hidden.
        if (selectedCoupon != null && selectedCoupon.id.equals(coupon.id, true)) {
            couponSelectImage.visibility = View.VISIBLE
        } else {
            couponSelectImage.visibility = View.GONE
        }
        // A new listener is made on each bind and holds the coupon given to it. This way a reused
        // view reports the coupon it is now showing.
        couponItemLy.setOnClickListener(CouponItemClickListener(clickItem, coupon))
    }

    private class CouponItemClickListener(
            private val clickItem: (KCoupon) -> Unit,
            private val coupon: KCoupon
    ) : OnClickListener {
        override fun onClick(v: View) {
            clickItem(coupon)
        }
    }

    /**
     * The checkmark visibility and click listener are left as any earlier bindCoupon set them.
     */
    fun bindCouponNoCart(coupon: KCoupon) {
        this.coupon = coupon
        this.cartAmount = 0.toDouble()
        refreshViews()
    }
}
