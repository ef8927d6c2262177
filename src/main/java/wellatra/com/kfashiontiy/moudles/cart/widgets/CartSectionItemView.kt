/*
 * Row on the place-order screen with a title, a status text and an arrow that tracks whether a
 * choice has been made. The private selected flag changes only through select or deselect, which
 * call updateState to put a warning info icon beside the status text or remove it. Most other
 * methods return this so setup calls can be chained.
 */
package wellatra.com.kfashiontiy.moudles.cart.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

open class CartSectionItemView : LinearLayout {

    private lateinit var mContext: Context
    lateinit var nameTV: TextView
    lateinit var selectTV: TextView
    lateinit var arrowImgView: ImageView
    /**
     * Starts false, so the info icon shows from construction until select is called.
     */
    private var selected = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context) {
        this.mContext = context
        val view = LayoutInflater.from(mContext).inflate(R.layout.cart_placeorder_inner_section, this)
        nameTV = view.findViewById(R.id.cart_placrorder_inner_section_title)
        selectTV = view.findViewById(R.id.cart_placrorder_inner_section_select)
        arrowImgView = view.findViewById(R.id.cart_placrorder_inner_section_arrow)
        updateState()
    }

    private fun showInfoIcon(): CartSectionItemView {
        // A size-16 icon in the warning color is placed at the start of the status text;
        // compoundDrawablePadding is measured in pixels.
        val infoIcon = context.createIconDrawable(Ionicons.Icon.ion_ios_information, 16, ColorUtils.getColor(R.color.colorWarning))
        selectTV.setCompoundDrawables(infoIcon, null, null, null)
        selectTV.compoundDrawablePadding = 14
        return this
    }
    private fun hideInfoIcon(): CartSectionItemView {
        selectTV.setCompoundDrawables(null, null, null, null)
        return this
    }

    fun select(): CartSectionItemView {
        selected = true
        updateState()
        return this
    }
    fun deselect(): CartSectionItemView {
        selected = false
        updateState()
        return this
    }

    /**
     * Public so callers can reapply the look. The info icon shows only while nothing is selected,
     * and the return value is the current flag.
     */
    fun updateState(): Boolean {
        if (selected) {
            hideInfoIcon()
        } else {
            showInfoIcon()
        }
        return selected
    }

    fun setArrowDrawable(drawable: Drawable? = null) : CartSectionItemView {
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

    /**
     * Hides the status text and arrow with GONE so they take no space, and turns off clicks while
     * the title stays visible; showItem reverses all three.
     */
    fun hideItem(): CartSectionItemView {
        selectTV.visibility = View.GONE
        arrowImgView.visibility = View.GONE
        isClickable = false
        return this
    }
    fun showItem(): CartSectionItemView {
        selectTV.visibility = View.VISIBLE
        arrowImgView.visibility = View.VISIBLE
        isClickable = true
        return this
    }

    /**
     * A null name leaves the title untouched; otherwise the title is handed to the translator
     * along with the name.
     */
    fun setTranslatedName(name: String?): CartSectionItemView {
        if(name != null) {
            TranslationCaches.getTranslator().translateView(nameTV, name)
        }
        return this
    }
}
