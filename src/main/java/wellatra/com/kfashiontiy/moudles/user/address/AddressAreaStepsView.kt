/*
 * Shows the three labels of an address picker for country, state and city, highlighting the active
 * step and showing each chosen name or a placeholder. The layout is inflated into this
 * LinearLayout when it is built, and the three TextViews are looked up once. After that, each call
 * to updateAreaText repaints all three labels from its arguments, so callers pass the full current
 * selection every time.
 */
package wellatra.com.kfashiontiy.moudles.user.address

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.ixlenor.falibrary.entry.others.TiyCity
import com.ixlenor.falibrary.entry.others.TiyCountry
import com.ixlenor.falibrary.entry.others.TiyState
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.getStringOrEmpty

class AddressAreaStepsView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    lateinit var countryAreaTV: TextView
    lateinit var stateAreaTV: TextView
    lateinit var cityAreaTV: TextView
    /**
     * Kept from initViews so updateAreaText can resolve the placeholder strings.
     */
    private var context: Context? = null

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        this.context = context
        // Passing this as the root attaches the inflated children to this view and returns this
        // view, so the lookups below search those children.
        val areaView = LayoutInflater.from(context)
                .inflate(R.layout.f_address_region_selector_area_steps, this)

        countryAreaTV = areaView.findViewById(R.id.address_region_country_title)
        stateAreaTV = areaView.findViewById(R.id.address_region_state_title)
        cityAreaTV = areaView.findViewById(R.id.address_region_city_title)
    }

    fun updateAreaText(mStep: Int, selectCountry: TiyCountry?, selectState: TiyState?, selectCity: TiyCity?) {
        val primaryColor = ColorUtils.getColor(R.color.y_text_primary)
        val descColor = ColorUtils.getColor(R.color.y_text_desc_lighter)

        // Every label is dimmed first, so only one label is highlighted per call and an earlier
        // highlight never stays.
        countryAreaTV.setTextColor(descColor)
        stateAreaTV.setTextColor(descColor)
        cityAreaTV.setTextColor(descColor)

        // For example, mStep 200 makes only the state label primary; any value other than 100, 200
        // or 300 leaves all three dimmed.
        when (mStep) {
            100 -> countryAreaTV.setTextColor(primaryColor)
            200 -> stateAreaTV.setTextColor(primaryColor)
            300 -> cityAreaTV.setTextColor(primaryColor)
        }

        // A null selection shows the resource string for that level instead of a name.
        val countryName = selectCountry?.name ?: context.getStringOrEmpty(R.string.user_address_country)
        countryAreaTV.text = countryName

        val stateName = selectState?.name ?: context.getStringOrEmpty(R.string.user_address_state)
        stateAreaTV.text = stateName

        val cityName = selectCity?.name ?: context.getStringOrEmpty(R.string.user_address_city)
        cityAreaTV.text = cityName
    }
}
