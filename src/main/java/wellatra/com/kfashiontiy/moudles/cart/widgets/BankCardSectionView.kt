/*
 * Compound view showing a bank card's holder name and number with a trailing arrow. Construction
 * inflates its layout into this LinearLayout, looks up the three child views and installs the
 * default arrow, so the lateinit fields are set before any public method runs. bindBankCard then
 * fills both texts from a BankCard.
 */
package wellatra.com.kfashiontiy.moudles.cart.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.ixlenor.falibrary.entry.user.BankCard
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIconDrawable

open class BankCardSectionView : LinearLayout {

    private lateinit var mContext: Context
    lateinit var nameTV: TextView
    lateinit var bankCardNumber: TextView
    lateinit var arrowImgView: ImageView

    /**
     * Only the context-and-attributes constructor exists, which is the one the layout inflater
     * calls when the view is declared in XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context) {
        this.mContext = context
        val view = LayoutInflater.from(mContext).inflate(R.layout.bank_card_section_view, this)
        nameTV = view.findViewById(R.id.bankcard_holder_name)
        bankCardNumber = view.findViewById(R.id.bankcard_number)
        arrowImgView = view.findViewById(R.id.bankcard_select_arrow)

        setArrowDrawable()
    }

    /**
     * With no drawable, shows a size-12 right arrow in the lighter icon color, and returns this so
     * calls can be chained.
     */
    fun setArrowDrawable(drawable: Drawable? = null) : BankCardSectionView {
        if(drawable == null) {
            arrowImgView.setImageDrawable(context?.createIconDrawable(
                    Ionicons.Icon.ion_ios_arrow_right,
                    12,
                    ColorUtils.getColor(R.color.y_icon_lighter)))
        } else {
            arrowImgView.setImageDrawable(drawable)
        }
        return this
    }

    fun bindBankCard(bankCard: BankCard) {
        nameTV.text = bankCard.cardHolderName
        bankCardNumber.text = bankCard.cardNumber
    }
}
