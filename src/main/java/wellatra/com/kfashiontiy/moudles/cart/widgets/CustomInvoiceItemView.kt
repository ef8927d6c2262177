/*
 * Selectable row for a custom invoice option, made of a radio button and a name. Construction
 * inflates its layout into this view and looks up both children. bindInvoice then shows or removes
 * the radio button and passes the invoice's description to the translator for the name text.
 */
package wellatra.com.kfashiontiy.moudles.cart.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import com.ixlenor.falibrary.entry.others.TiyCustomInvoice
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

open class CustomInvoiceItemView : LinearLayout {

    private lateinit var mContext: Context
    lateinit var radioButton: AppCompatRadioButton
    lateinit var nameTV: TextView

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context) {
        this.mContext = context
        val view = LayoutInflater.from(mContext).inflate(R.layout.cart_placeorder_inner_custom_invoice_item, this)
        radioButton = view.findViewById(R.id.cart_placeorder_item_custom_invoice_radio)
        nameTV = view.findViewById(R.id.cart_placeorder_item_custom_invoice_name)
    }

    /**
     * The radio button is visible by default, and when set to GONE it takes no space. A null
     * invoice leaves the name text as it was.
     */
    fun bindInvoice(invoice: TiyCustomInvoice?, visible: Boolean = true) {
        radioButton.visibility = if(visible) View.VISIBLE else View.GONE
        invoice?.let {
            TranslationCaches.getTranslator().translateView(nameTV, it.desc)
        }
    }
}
