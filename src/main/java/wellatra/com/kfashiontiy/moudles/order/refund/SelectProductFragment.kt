/*
 * Shows an order's products as a four-column grid of square thumbnails, each with its product
 * code. The list comes from StoreHolder and defaults to empty. Tapping a thumbnail stores that
 * product under orderDetailRefundProductColors and opens SelectProductColorFragment to pick its
 * colors. Any onHiddenChanged call, which the color dialog makes after saving, dismisses this
 * dialog.
 */
package wellatra.com.kfashiontiy.moudles.order.refund

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder
import app.ui.layout.RelativeBuilder
import app.session.AppKeys
import app.session.StoreHolder
import com.bumptech.glide.Priority
import com.ixlenor.falibrary.entry.order.KOrderProduct
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showDialogSafely
import wellatra.com.kfashiontiy.moudles.base.BaseDialogFragment
import wellatra.com.kfashiontiy.moudles.base.ImageLoader

class SelectProductFragment : BaseDialogFragment() {

    /**
     * Set by loadProducts, which must run before initRecyclerView reads it.
     */
    private lateinit var tiyOrderItems : List<KOrderProduct>
    private lateinit var mRecyclerView: RecyclerView

    private fun initRecyclerView() {
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.layoutManager = GridLayoutManager(activity, 4)
        // The dialog spans the screen's width, and the grid is not yet measured when it binds.
        itemWidth = (resources.displayMetrics.widthPixels - mRecyclerView.paddingLeft - mRecyclerView.paddingRight) / 4
        mRecyclerView.adapter = ProductAdapter(this,activity, R.layout.order_detail_product_item, tiyOrderItems)
    }


    fun loadProducts() {
        tiyOrderItems = StoreHolder.instance().get(AppKeys.orderDetailSelectRefundOrderItem, mutableListOf())
    }


    fun initViews() {
        mRecyclerView = mContentView.findViewById<RecyclerView>(R.id.order_refund_product_choose)
        initRecyclerView()
        val closeImgview = mContentView.findViewById<ImageView>(R.id.order_refund_step1_close)
        activity?.let { closeImgview.setImageDrawable(createIconDrawable(it, Ionicons.Icon.ion_close_round, 10, ContextCompat.getColor(it,R.color.y_text_desc))) }
        closeImgview.setOnClickAvoidRepeat {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContentView = inflater.inflate(R.layout.f_order_refund_step1_product,null)
        loadProducts()
        initViews()
        return mContentView

    }

    /**
     * Dismisses whatever the hidden value is.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        dismiss()

    }


    private class ProductAdapter(private val fragment: SelectProductFragment, context: Context?, layoutId: Int, datas: List<KOrderProduct>) :
        CommonAdapter<KOrderProduct>(context, layoutId, datas) {

        override fun convert(holder: ViewHolder, t: KOrderProduct, position: Int) {
            val productImage = holder.getView<ImageView>(R.id.order_detail_product_item_img)
            // Low priority lets other image loads go first.
            ImageLoader.with(mContext).load(t.productShowImg?.url).priority(Priority.LOW).into(productImage)
            // The code is shown in upper case however it is stored.
            holder.setText(R.id.order_detail_product_item_sku, t.productCode.uppercase())
            // An unmeasured view reports width 0, so the first bind of a holder always resizes it.
            // After that, the check skips rebuilding the layout when the image already has the
            // cell size. Height equals width, keeping each thumbnail square.
            if(productImage.width != fragment.itemWidth) RelativeBuilder(fragment.activity,productImage).apply {
                setWidth(fragment.itemWidth.toFloat())
                setHeight(fragment.itemWidth.toFloat())
            }.apply()
            holder.setOnClickListener(R.id.order_detail_product_item_img,View.OnClickListener {
                // The product object itself is stored for SelectProductColorFragment to read in
                // loadRefundItems.
                StoreHolder.instance().put(AppKeys.orderDetailRefundProductColors, t)
                SelectProductColorFragment().showDialogSafely(fragment.fragmentManager,SelectProductColorFragment::class.java.name)
            })

        }
    }

    /**
     * Cell size in pixels, computed in initRecyclerView before the adapter is attached and 0 until
     * then. It is private, but the nested adapter reads it through its fragment reference.
     */
    private var itemWidth : Int = 0
}
