/*
 * Shows a cancelable dialog that lists shipping rules, one row per PostageRule, with the row at
 * the starting position checked. onCreateView inflates the content and calls setupViews, which
 * wires the close icon and then calls initRecyclerView to build the list from the constructor's
 * list. Tapping a row or its radio button calls returnShipping with that rule and its position,
 * which reports back to the target fragment and closes the dialog. selectedPosition is read each
 * time a row binds and is never changed here.
 */
package wellatra.com.kfashiontiy.moudles.cart.widgets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder
import com.ixlenor.falibrary.entry.others.PostageRule
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.moudles.base.BaseDialogFragment

/**
 * The rules and starting position arrive only through the constructor and are held in fields;
 * nothing here writes them into a Bundle.
 */
class ShippingWaysDialogFragment : BaseDialogFragment {


    /**
     * 当前已经被选中的方式 position
     */
    var selectedPosition: Int
    /**
     * Passed to the adapter as is, so every position sent back by returnShipping is an index into
     * this list.
     */
    private var shippingRulesList: List<PostageRule>

    private lateinit var mShippingWaysRv: RecyclerView
    private lateinit var shippingWaysAdapter: ShippingWaysAdapter


    /**
     * selected is compared with adapter positions, so -1 or any value past the end of the list
     * leaves no row checked.
     */
    constructor(mShowingPostageRulesList: List<PostageRule>, selected: Int) {
        shippingRulesList = mShowingPostageRulesList
        selectedPosition = selected
    }

    fun initData() {

    }

    /**
     * mContentView must be assigned before setupViews runs, because both it and initRecyclerView
     * look up views in it; inflating with a null parent means no container layout params are
     * applied to the root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mContentView = inflater.inflate(R.layout.cart_placeorder_inner_shipping_ways, null)
        initData()
        setupViews()

        return mContentView
    }

    /**
     * The result goes to the target fragment's onActivityResult with request code 2034 and the two
     * extras below, so the caller must check that code and those keys. With no target fragment,
     * nothing is sent and the dialog is not dismissed.
     */
    fun returnShipping(selectedRule: PostageRule?, thePositon: Int) {

        if (targetFragment != null) {
            val intent = Intent()
            intent.putExtra("CLICK_POSTAGERULE", selectedRule)
            intent.putExtra("CLICK_POSTAGERULE_POSITION", thePositon)
            targetFragment?.onActivityResult(2034, Activity.RESULT_OK, intent)

            dismissAllowingStateLoss()
        }
    }


    inner class ShippingWaysAdapter(context: Context?, layoutId: Int, datas: List<PostageRule>) : CommonAdapter<PostageRule>(context, layoutId, datas) {
        override fun convert(holder: ViewHolder?, rule: PostageRule?, position: Int) {

            // A null holder makes itemView null, and the safe calls then skip the rest of the
            // bind. isChecked is reset on every bind, so a recycled row never keeps an old check:
            // with selectedPosition 0, only the first row is checked.
            val itemView = holder?.getView<View>(R.id.cart_placeorder_item_shipping_parent) as ShippingItemView?

            itemView?.radioButton?.isChecked = position == selectedPosition

            // The radio button and the whole row send the same rule and position, so either tap
            // picks this rule.
            itemView?.radioButton?.setOnClickListener {
                returnShipping(rule, position)
            }

            holder?.itemView?.setOnClickListener {
                returnShipping(rule, position)
            }

            // Passing true keeps the radio button visible in every row of this dialog.
            itemView?.bind(rule, true)

        }

    }

    fun initRecyclerView() {
        mShippingWaysRv = mContentView.findViewById(R.id.cart_shippingways_rv)
        mShippingWaysRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Rows are separated by dividers in the page background colour, 2dp thick and inset 8dp on
        // each side, with each size converted by dpToPx.
        mShippingWaysRv.addItemDecoration(HorizontalDividerItemDecoration.Builder(context).color(getFragmentColor(R.color.y_page_bg))
                .size(dpToPx(2F))
                .margin(dpToPx(8F), dpToPx(8F))
                .build())

        shippingWaysAdapter = ShippingWaysAdapter(context, R.layout.cart_placeorder_inner_shipping_items, shippingRulesList)
        mShippingWaysRv.adapter = shippingWaysAdapter
    }


    fun setupViews() {
        // A back press or a tap outside closes the dialog without sending a result; both calls are
        // skipped when dialog is null.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)

        val shippingWaysImageView = mContentView.findViewById<ImageView>(R.id.cart_place_order_shipping_dialog_close)
        // The close icon is drawn only while an activity is attached, but the click listener below
        // is set either way.
        activity?.let {
            shippingWaysImageView.setImageDrawable((it.createIconDrawable(Ionicons.Icon.ion_android_close, 12, ContextCompat.getColor(it, R.color.y_icon_lighter))))
        }

        // Closes with plain dismiss, so no result reaches the target fragment.
        shippingWaysImageView.setOnClickListener {
            dismiss()
        }

        initRecyclerView()


    }


    override fun onDestroyView() {
        super.onDestroyView();
    }


}
