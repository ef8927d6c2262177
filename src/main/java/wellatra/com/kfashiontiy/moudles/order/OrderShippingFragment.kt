/*
 * Shows an order's shipping tracking history as a vertical list. The tracking object is read from
 * preferences through PrefExtra, and its entries are reversed in place before the RecyclerView
 * adapter receives that same list. Each row shows an entry's timestamp and description, with a dot
 * icon that is highlighted only on the first row. Pressing the toolbar navigation sets an empty
 * fragment result and pops this fragment.
 */
package wellatra.com.kfashiontiy.moudles.order

import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixlenor.falibrary.entry.order.OrderShipTracking
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons

import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.extra.FragmentViewExtra
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.moudles.base.BaseFragment

import java.util.Collections

class OrderShippingFragment : BaseFragment() {
    private var tracking: OrderShipTracking? = null
    lateinit var shippingRecyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView=inflater.inflate(R.layout.f_order_shipping, null)
        initToolBarById(R.string.bar_title_tracking, true)
        // Tracking must be loaded before the list is set up, since setupRecyclerView builds its
        // adapter from the loaded value.
        loadTracking()
        setupRecyclerView()
        return rootView!!
    }

    override fun onNavigationClick() {
        // Result code 0 with an empty bundle is delivered before the fragment is popped.
        setFragmentResult(0, Bundle())
        pop()
    }

    fun loadTracking() {
        tracking = context?.let { PrefExtra.getOrderShipping(it) }
        // Newest tracking entries first
        Collections.reverse(tracking?.trakingInfos)
    }

    fun setupRecyclerView() {
        shippingRecyclerView = FragmentViewExtra.findView(this, R.id.order_shipping_recycler) as RecyclerView
        shippingRecyclerView.isNestedScrollingEnabled = false
        // When no tracking could be read, neither a layout manager nor an adapter is attached, so
        // the list stays empty.
        tracking?.let {
            val adapter = TrackingAdapter(activity, R.layout.f_order_shipping_item, it.trakingInfos)
            shippingRecyclerView.layoutManager = LinearLayoutManager(activity)
            shippingRecyclerView.adapter = adapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class TrackingAdapter(context: Context?, layoutResId: Int, datas: List<OrderShipTracking.TrakingInfo>) : CommonAdapter<OrderShipTracking.TrakingInfo>(context, layoutResId, datas) {
        override fun convert(holder: ViewHolder, tracking: OrderShipTracking.TrakingInfo, position: Int) {
            holder.setText(R.id.operation_records_date, tracking.trackingTimeStamp)
            val operationImg = holder.getView<ImageView>(R.id.operation_records_img)
            // After the reversal, position 0 holds the newest entry; it gets the primary text
            // colour, while all other rows get the description colour.
            operationImg.setImageDrawable(createIcon(this@OrderShippingFragment, Ionicons.Icon.ion_record, 8,
                    getFragmentColor(this@OrderShippingFragment, if ((position == 0)) R.color.y_text_primary else R.color.y_text_desc)))
            holder.setText(R.id.operation_records_info, tracking.trackingDesc)
        }
    }
}
