/*
 * Shows a product's property list as key/value rows inside a dialog. onCreateView inflates the
 * layout into contentView, runs the onCustomSetup hook, and then calls setupViews. setupViews
 * makes the dialog cancelable and wires the close icon, then hands off to setupPropertyList, which
 * builds the RecyclerView, its divider and a PropertyAdapter over the list given to the
 * constructor. contentView must be assigned before setupViews runs, because every view lookup goes
 * through it.
 */
package wellatra.com.kfashiontiy.moudles.shop.detail

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.falibrary.entry.product.ProductProperty
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.moudles.base.BaseDialogFragment
import wellatra.com.kfashiontiy.widgets.text.MoTitleTextView

/**
 * The property list comes in through the constructor and is kept only in a field, not in the
 * fragment's arguments.
 */
class ProductInfosDialogFragment(propeties: List<ProductProperty>) : BaseDialogFragment() {

    private var properties = propeties
    private lateinit var propertiesRv : RecyclerView
    private lateinit var propertiesAdapter : PropertyAdapter
    private var viewCache : HashMap<Any, Any>? = null
    private lateinit var contentView: View

    /**
     * The adapter is an inner class so that it can reach the fragment's context and colour lookup
     * while it binds rows.
     */
    inner class PropertyAdapter(context: Context?, layoutId: Int, datas: List<ProductProperty>) : CommonAdapter<ProductProperty>(context, layoutId, datas) {
        override fun convert(holder: ViewHolder, t: ProductProperty, position: Int) {
            // The view at this id in the row layout must be a MoTitleTextView, or the cast throws
            // ClassCastException.
            var itemView  = holder.getView<View>(R.id.product_description_item) as MoTitleTextView
            // A new bullet icon is built on every bind, so recycled rows never share a drawable.
            val itemIcon = createIcon(this@ProductInfosDialogFragment.context, Ionicons.Icon.ion_record, size = 4, color = getFragmentColor(this@ProductInfosDialogFragment, R.color.y_text_desc))
            itemView.setTitle(t.propertyKey)
            itemView.setContent(t.propertyValue)
            itemView.setLeftImage(itemIcon)
            itemView.show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with no parent, so its root layout params are not resolved
        // against the dialog container.
        contentView = inflater.inflate(R.layout.shop_detail_infos_fragment, null)
        // Runs after contentView exists but before any views are wired.
        onCustomSetup()
        setupViews()
        return contentView
    }

    open fun onCustomSetup() {

    }

    fun clearViewCache() {
        viewCache?.let {
            it.clear()
        }
    }

    fun setupViews() {
        // Tapping outside the dialog, or pressing back, dismisses it.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)

        var dismissView = contentView.findViewById<ImageView>(R.id.shopdetail_dialog_close)
        // The close icon drawable is set only while an activity is attached, but the click
        // listener below is attached either way.
        activity?.let {
            dismissView.setImageDrawable(createIconDrawable(it,
                    Ionicons.Icon.ion_android_close, color = ContextCompat.getColor(it, R.color.y_icon_lighter),
                    size = 12))
        }
        dismissView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }

        })

        setupPropertyList()
    }

    fun setupPropertyList() {
        // The list scrolls vertically from top to bottom.
        propertiesRv = contentView.findViewById(R.id.product_detail_infos_recycler)
        propertiesRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The divider is 2dp thick in the page background colour, inset 8dp on the left and right.
        val divider =  HorizontalDividerItemDecoration.Builder(context)
                .color(getFragmentColor(this, R.color.y_page_bg))
                .size(dpToPx(this, 2F))
                .margin(dpToPx(this, 8F), dpToPx(this, 8F))
                .build()
        propertiesRv.addItemDecoration(divider)

        // The adapter is handed the same list the fragment holds, so each row shows one
        // ProductProperty in list order.
        propertiesAdapter = PropertyAdapter(context, R.layout.shop_detail_infos_dialog_rv_item, properties)
        propertiesRv.adapter = propertiesAdapter
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super.onDestroyView, once the view hierarchy is already gone.
        clearViewCache()
    }


}
