/*
 * Explains how a shipping fee is calculated. loadFeeArguments reads the order weight and the
 * PostageRule from the default StoreHolder store, and bindFeeDetails fills translated lines with
 * the rule's base fee, the per-step charge and the total for this weight. Both run inside
 * onCreateView after the content view is inflated. The extra charge is the number of whole weight
 * steps above firstWeight times periodPrice, rounded to two decimals.
 */
package wellatra.com.kfashiontiy.moudles.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.session.AppKeys
import app.session.StoreHolder
import com.ixlenor.falibrary.entry.others.PostageRule
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.formatUsdPrice
import wellatra.com.kfashiontiy.extra.getFormattedString
import wellatra.com.kfashiontiy.extra.round
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.moudles.base.BaseDialogFragment
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import kotlin.math.ceil

class FeeDialogFragment : BaseDialogFragment() {
    /**
     * 下单商品总重量，单位克
     */
    private var weight: Int = 0

    /**
     * 运费
     */
    private var postageRule: PostageRule? = null

    /**
     * The content view must be inflated before super.onCreateView and the bind calls, since both
     * read mContentView. The dialog can be dismissed by back or an outside touch.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.apply {
                mContentView = this.inflate(R.layout.cart_placeorder_fee_popwindow, null)
                super.onCreateView(inflater, container, savedInstanceState)
                isCancelable = true
                dialog?.setCanceledOnTouchOutside(true)

                loadFeeArguments()
                bindFeeDetails()
            }.run {
                mContentView
            }

    /**
     * Values of 1000 and above are shown in kilograms, so 1500 becomes "1.5kg" and 999 stays
     * "999g".
     */
    private fun formatWeight(value: Int): String {
        var s = value.toString() + "g"
        if (value >= 1000) {
            val vs = value * 1.0 / 1000
            s = "${vs}kg"
        }
        return s
    }

    /**
     * Falls back to a weight of 0 and a null rule when the store has no values. With a null rule,
     * only the close button is bound.
     */
    fun loadFeeArguments() {
        weight = StoreHolder.getDefaultStore().get(AppKeys.cartPlaceOrderFeeWeight, 0)
        postageRule = StoreHolder.getDefaultStore().get(AppKeys.cartPlaceOrderFee, null)
    }

    fun bindFeeDetails() {
        postageRule?.apply {
            val minWeight = this@FeeDialogFragment.formatWeight(this.firstWeight)
            val addWeight = this@FeeDialogFragment.formatWeight(this.firstWeight)
            val postType = this.name
            TranslationCaches.translator.translate(mContentView.findViewById(R.id.cart_placeorder_country),
                    this@FeeDialogFragment.getFormattedString(R.string.cart_fee_shipping_via,
                            this.country, postType))
            TranslationCaches.translator.translate(mContentView.findViewById(R.id.cart_placeorder_base_fee),
                    this@FeeDialogFragment.getFormattedString(R.string.cart_fee_shipping_first,
                            minWeight, this@FeeDialogFragment.context?.formatUsdPrice(this.firstFee) ?: ""))
            TranslationCaches.translator.translate(mContentView.findViewById(R.id.cart_placeorder_base_period),
                    this@FeeDialogFragment.getFormattedString(R.string.cart_fee_shipping_additional_per,
                            this@FeeDialogFragment.requireContext().formatUsdPrice(this.periodPrice), addWeight,
                            this.periodWeight, this.periodWeight))
            TranslationCaches.translator.translate(mContentView.findViewById(R.id.cart_placeorder_now_weight),
                    this@FeeDialogFragment.getFormattedString(R.string.cart_fee_shipping_for,
                            this@FeeDialogFragment.formatWeight(this@FeeDialogFragment.weight)))
            TranslationCaches.translator.translate(mContentView.findViewById(R.id.cart_placeorder_now_base_fee),
                    this@FeeDialogFragment.getFormattedString(R.string.cart_fee_shipping_first,
                            minWeight, this@FeeDialogFragment.requireContext().formatUsdPrice(this.firstFee)))

            val overTextView: TextView = mContentView.findViewById(R.id.cart_placeorder_now_excess)
            overTextView.visibility = if (this@FeeDialogFragment.weight > this.firstWeight) View.VISIBLE else View.GONE
            // Partial weight steps round up. With weight 2500, firstWeight 1000, periodWeight 500
            // and periodPrice 3.0, ceil(1500 / 500) = 3 steps cost 9.0. The excess line is shown
            // only when the weight exceeds firstWeight.
            val overPrice: Double = if (this@FeeDialogFragment.weight > this.firstWeight) {
                (ceil((this@FeeDialogFragment.weight - this.firstWeight) / this.periodWeight.toDouble())
                        .toInt() * this.periodPrice).round(2).apply {
                    TranslationCaches.translator.translate(mContentView.findViewById(R.id.cart_placeorder_now_excess),
                            this@FeeDialogFragment.getFormattedString(R.string.cart_fee_shipping_additional,
                                    this@FeeDialogFragment.requireContext().formatUsdPrice(this)))
                }
            } else {
                0.0
            }
            // With firstFee 10.0 and the 9.0 excess above, this reads "US$10.0 + US$9.0 = "
            // followed by the formatted 19.0. At or under firstWeight it is just "US$10.0".
            var total: String = "US$" + this.firstFee
            if (this@FeeDialogFragment.weight > this.firstWeight) {
                total += ("" + " + US$" + overPrice
                        + " = " + this@FeeDialogFragment.context?.formatUsdPrice((this.firstFee + overPrice).round(2)))
            }
            TranslationCaches.translator.translate(mContentView.findViewById(R.id.cart_placeorder_count),
                    this@FeeDialogFragment.getFormattedString(R.string.cart_fee_shipping_total, total))
        }

        // The close icon is tinted only while the fragment is attached to an activity, but the
        // dismiss handler is always attached.
        val closeImgview: ImageView = mContentView.findViewById(R.id.cart_popwindow_close)
        activity?.apply {
            closeImgview.setImageDrawable(this.createIconDrawable(Ionicons.Icon.ion_android_close, 12,
                    androidx.core.content.ContextCompat.getColor(requireActivity(), R.color.y_icon_lighter)))
        }
        closeImgview.setOnClickAvoidRepeat { dismiss() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
