/*
 * Lets the user pick which color and size lines of one ordered product to refund. The product is
 * read from StoreHolder, and each of its items becomes a TiyRefundItem starting at the full color
 * quantity. Each row shows a checkbox and the quantity, plus the reason once the row is chosen.
 * Tapping an unchosen row hands its item to SelectProductQtyReasonFragment through StoreHolder,
 * and an item later stored under orderDetailRefundItem is merged back by onHiddenChanged, but only
 * while the shared pendingPosition is -1. Saving stores the chosen items, tells the product picker
 * and the refund screen to refresh through onHiddenChanged(false), and closes the dialog.
 */
package wellatra.com.kfashiontiy.moudles.order.refund

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder
import app.session.AppKeys
import app.session.StoreHolder
import com.ixlenor.falibrary.entry.order.KOrderProduct
import com.ixlenor.falibrary.entry.order.TiyRefundItem
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createFragmentDialog
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showDialogSafely
import wellatra.com.kfashiontiy.moudles.base.BaseDialogFragment
import wellatra.com.kfashiontiy.moudles.order.OrderRefundFragment
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

class SelectProductColorFragment : BaseDialogFragment() {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var itemAdapter : ItemAdapter
    /**
     * Built fresh by loadRefundItems each time the view is created. onHiddenChanged replaces rows
     * in place, the adapter toggles them, and save reads their isChoosed flags.
     */
    private lateinit var refundItems : MutableList<TiyRefundItem>
    private lateinit var contentView: View

    private fun initRecyclerView() {
        mRecyclerView = contentView.findViewById<RecyclerView>(R.id.order_refund_color_recycler)
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        itemAdapter = ItemAdapter(this,activity, R.layout.refund_step2_qty_reason_item, refundItems)
        mRecyclerView.adapter = itemAdapter
    }

    /**
     * A missing product or null productItems leaves the list empty, so the dialog shows no rows.
     * Each item starts with qty equal to its colorQty, so an item ordered 5 times starts at 5.
     */
    fun loadRefundItems() {
        val orderProduct =  StoreHolder.instance().get<KOrderProduct?>(AppKeys.orderDetailRefundProductColors,null)
        refundItems = mutableListOf()
        orderProduct?.productItems?.forEach {
            refundItems.add(TiyRefundItem().apply {
                orderItem = it
                qty = it.colorQty
                orderItemId = it.itemId
            })
        }
    }

    fun initViews() {
        initRecyclerView()
        val closeImgview = contentView.findViewById<ImageView>(R.id.order_refund_step2_close)
        // The icon is only set while attached to an activity; the close handler is registered
        // either way.
        activity?.let { closeImgview.setImageDrawable(createIconDrawable(it,Ionicons.Icon.ion_close_round,10,ContextCompat.getColor(it,R.color.y_text_desc))) }
        closeImgview.setOnClickAvoidRepeat {
            dismiss()
        }

        // Only chosen items are stored, so an empty list is written when nothing is ticked.
        contentView.findViewById<Button>(R.id.order_refund_save).setOnClickListener {
            StoreHolder.instance().put(
                AppKeys.orderDetailSelectedRefundProducts,
                refundItems.filter { it.isChoosed }
            )
            // Both screens are looked up by their class-name tag, the same convention used with
            // showDialogSafely, and a missing one is skipped. SelectProductFragment dismisses
            // itself when called, so the product grid closes together with this dialog.
            fragmentManager?.findFragmentByTag(SelectProductFragment::class.java.name)?.onHiddenChanged(false)
            fragmentManager?.findFragmentByTag(OrderRefundFragment::class.java.name)?.onHiddenChanged(false)
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Items must be loaded before initViews, because initRecyclerView hands refundItems to the
        // adapter and reading the lateinit list earlier throws.
        contentView = inflater.inflate(R.layout.f_order_refund_step2_product_color,null)
        loadRefundItems()
        initViews()
        return contentView
    }


    companion object {

        // When -1, onHiddenChanged merges the stored refund item back into the list.
        private var pendingPosition : Int = 0
        /**
         * The value lives in the companion object, so every instance shares it and it outlasts
         * this dialog. It stays at its default 0, which blocks merging, until -1 is passed in.
         */
        fun setPendingPosition(pos: Int) { pendingPosition = pos }


    }

    /**
     * Merging needs pendingPosition -1, a stored refund item and a non-zero qty; otherwise the
     * list is left as it is. Every row whose order item id equals the stored one is replaced by
     * it, marked chosen, so its new qty and reason show after the refresh. The list size never
     * changes.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(-1 != pendingPosition) return
        val target = StoreHolder.instance().get<TiyRefundItem?>(AppKeys.orderDetailRefundItem,null) ?: return
        if(target.qty == 0) return
        refundItems.forEachIndexed { index, tiyRefundItem ->
            if(tiyRefundItem.orderItem?.itemId.equals(target.orderItem?.itemId)) {
                target.isChoosed = true
                refundItems[index] = target
            }
        }
        itemAdapter.notifyDataSetChanged()
    }

    private class ItemAdapter(private val fragment : SelectProductColorFragment, context: Context?, layoutId: Int, datas: MutableList<TiyRefundItem>) :
        CommonAdapter<TiyRefundItem>(context, layoutId, datas) {

        /**
         * The icons are built once per adapter and shared by all rows; checked and unchecked
         * differ only in color.
         */
        private val checkedIcon = mContext.createIcon( Ionicons.Icon.ion_android_checkbox,20,mContext.resolveColor(R.color.base_success))

        private val uncheckedIcon = mContext.createIcon( Ionicons.Icon.ion_android_checkbox,20,mContext.resolveColor(R.color.y_icon_lighter))

        private val attachIcon = mContext.createIcon(Ionicons.Icon.ion_android_image,14,mContext.resolveColor(R.color.y_icon_lighter))


        /**
         * Runs for each bound row, so every piece of view state set here, including visibility and
         * the attach icon, is set on both branches. This clears whatever a recycled holder showed
         * before.
         */
        override fun convert(holder: ViewHolder, refundItem: TiyRefundItem, position: Int) {
            // set reason
            val reasonStr = "${fragment.getStringById(R.string.refund_qty)}${refundItem.qty}  ${refundItem.reason}"
            val reasonView = holder.getView<TextView>(R.id.qty_item_reason)
            holder.setText(R.id.cart_detail_color, "${refundItem.orderItem?.colorName} / ${refundItem.orderItem?.colorSize}")
            holder.setText(R.id.cart_detail_qty, refundItem.qty.toString())
            holder.setImageDrawable(R.id.qty_item_check, if(refundItem.isChoosed) checkedIcon else uncheckedIcon)
            // The reason goes through the small translation cache rather than a direct setText.
            TranslationCaches.smallCache.translateView(holder.getView<TextView>(R.id.qty_item_reason),reasonStr)
            holder.getView<TextView>(R.id.qty_item_reason).visibility = if(refundItem.isChoosed) View.VISIBLE else View.GONE
            // A chosen row asks for confirmation before unchecking, and the dialog appears only if
            // the translated message is non-null. An unchosen row opens the quantity and reason
            // dialog instead of toggling directly.
            holder.setOnClickListener(R.id.qty_item_ly, View.OnClickListener {
                if (refundItem.isChoosed ) {
                    TranslationCaches.smallCache.translateText(fragment.getStringById(R.string.refund_hint_deselected)) {
                        it?.let { message ->
                            val dialog = fragment.createFragmentDialog(msg = message, positiveText = fragment.getStringById(R.string.y_sure), positive = {
                                refundItem.apply { isChoosed = false }
                                notifyDataSetChanged()
                            })
                            dialog?.show()
                        }
                    }
                } else {
                    // The row's item reaches the quantity and reason dialog through StoreHolder
                    // rather than as an argument.
                    StoreHolder.instance().put(AppKeys.orderDetailRefundQtyReason, refundItem)
                    SelectProductQtyReasonFragment().showDialogSafely(fragment.fragmentManager,SelectProductQtyReasonFragment::class.java.name)
                }
            })
            // A left image marks rows that have attachments; the else branch removes it so a
            // recycled row does not keep it.
            if (refundItem.attachs.isNotEmpty()) {
                reasonView.setCompoundDrawables(attachIcon, null, null, null);//设置左标签
                reasonView.compoundDrawablePadding = 15;
            } else {
                reasonView.setCompoundDrawables(null, null, null, null);
            }
        }
    }

}
