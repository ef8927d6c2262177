/*
 * A row view for one shipping rule. It shows the rule's name, its per-item shipping fee formatted
 * as a US dollar price and its service text passed to the cached translator, plus a radio button
 * that can be hidden. The layout is inflated into this view at construction, and bind fills it for
 * each rule.
 */
package wellatra.com.kfashiontiy.moudles.cart.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import com.ixlenor.falibrary.entry.others.PostageRule
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.formatUsdPrice
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

class ShippingItemView : LinearLayout {


    private lateinit var mContext: Context

    lateinit var nameTV: TextView
    lateinit var feeTV: TextView
    lateinit var descTV: TextView
    lateinit var radioButton: AppCompatRadioButton

    /**
     * Only this two-argument constructor exists, which is the form used when the view is inflated
     * from XML.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        mContext = context
        // Passing this as the root attaches the inflated layout to this LinearLayout, so lookups
        // on the returned view find its children.
        val view = LayoutInflater.from(mContext).inflate(R.layout.cart_placeorder_inner_shipping_item, this)

        nameTV = view.findViewById(R.id.cart_placeorder_item_shipping_name)
        feeTV = view.findViewById(R.id.cart_placeorder_item_shipping_fee)
        descTV = view.findViewById(R.id.cart_placeorder_item_desc)
        radioButton = view.findViewById(R.id.cart_placeorder_item_shipping_radio)
    }

    /**
     * Radio visibility is set even for a null rule, but then the three texts keep whatever an
     * earlier bind put there.
     */
    fun bind(rule: PostageRule?, showRadio: Boolean) {
        radioButton.visibility = if (showRadio) View.VISIBLE else View.GONE
        rule?.let {
            nameTV.text = rule.name
            feeTV.text = context?.formatUsdPrice(rule.itemShippingFee)

            TranslationCaches.getTranslator().translateView(descTV, rule.service)
        }
    }

}
