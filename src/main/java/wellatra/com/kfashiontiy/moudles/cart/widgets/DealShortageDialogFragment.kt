/*
 * Shows a cancelable dialog that lists ways to handle a shortage, one row per
 * TiyDealWithShortageWay, with the row at the starting position checked. onCreateView inflates the
 * content and calls setupViews, which wires the close icon and then calls initRecyclerView to
 * build the list from the constructor's list. Tapping a row or its radio button calls
 * returnSelection with that row's item and position, which reports back to the target fragment and
 * closes the dialog. selectedPosition is read each time a row binds and is never changed here.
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
import com.ixlenor.falibrary.entry.others.TiyDealWithShortageWay
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.moudles.base.BaseDialogFragment

/**
 * The list and starting position arrive only through the constructor and are held in fields;
 * nothing here writes them into a Bundle.
 */
class DealShortageDialogFragment : BaseDialogFragment {


    /**
     * 当前已经被选中的方式 position
     */
    var selectedPosition: Int
    /**
     * Passed to the adapter as is, so every position sent back by returnSelection is an index into
     * this list.
     */
    private var dealWaysList: List<TiyDealWithShortageWay>

    private lateinit var mDealWaysRv: RecyclerView
    private lateinit var dealWaysAdapter: DealWaysAdapter


    /**
     * selected is compared with adapter positions, so -1 or any value past the end of the list
     * leaves no row checked.
     */
    constructor(mdealWaysList: List<TiyDealWithShortageWay>, selected: Int) {
        this.dealWaysList = mdealWaysList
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
        mContentView = inflater.inflate(R.layout.cart_placeorder_deal_shortage, null)
        initData()
        setupViews()

        return mContentView
    }

    /**
     * The result goes to the target fragment's onActivityResult with request code 2036 and the two
     * extras below, so the caller must check that code and those keys. With no target fragment,
     * nothing is sent and the dialog is not dismissed.
     */
    fun returnSelection(selectedC: TiyDealWithShortageWay?, thePositon: Int) {

        if (targetFragment != null) {
            val intent = Intent()
            intent.putExtra("CLICK_DEAL_SHORTAGE", selectedC)
            intent.putExtra("CLICK_DEAL_SHORTAGE_POSITION", thePositon)
            targetFragment?.onActivityResult(2036, Activity.RESULT_OK, intent)

            dismissAllowingStateLoss()
        }
    }


    inner class DealWaysAdapter(context: Context?, layoutId: Int, datas: List<TiyDealWithShortageWay>) : CommonAdapter<TiyDealWithShortageWay>(context, layoutId, datas) {
        override fun convert(holder: ViewHolder?, item: TiyDealWithShortageWay?, position: Int) {

            // A null holder makes itemView null, and the safe calls then skip the rest of the
            // bind. isChecked is reset on every bind, so a recycled row never keeps an old check:
            // with selectedPosition 1, only the second row is checked.
            val itemView = holder?.getView<View>(R.id.cart_place_order_deal_shortage_parent) as DealShortageItemView?

            itemView?.radioButton?.isChecked = position == selectedPosition

            // The radio button and the whole row send the same item and position, so either tap
            // picks this way.
            itemView?.radioButton?.setOnClickListener {
                returnSelection(item, position)
            }

            holder?.itemView?.setOnClickListener {
                returnSelection(item, position)
            }

            itemView?.bindWay(item, true)

        }

    }

    fun initRecyclerView() {
        mDealWaysRv = mContentView.findViewById(R.id.cart_place_order_deal_shortage_rv)
        mDealWaysRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Rows are separated by dividers in the page background colour, 2dp thick and inset 8dp on
        // each side, with each size converted by dpToPx.
        mDealWaysRv.addItemDecoration(HorizontalDividerItemDecoration.Builder(context).color(getFragmentColor(R.color.y_page_bg))
                .size(dpToPx(2F))
                .margin(dpToPx(8F), dpToPx(8F))
                .build())

        dealWaysAdapter = DealWaysAdapter(context, R.layout.cart_placeorder_inner_deal_shortage_rv_item, dealWaysList)
        mDealWaysRv.adapter = dealWaysAdapter
    }


    fun setupViews() {
        // A back press or a tap outside closes the dialog without sending a result; both calls are
        // skipped when dialog is null.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)

        val dealShortageImageView = mContentView.findViewById<ImageView>(R.id.cart_place_order_dealshortage_dialog_close)
        // The close icon is drawn only while an activity is attached, but the click listener below
        // is set either way.
        activity?.let {
            dealShortageImageView.setImageDrawable((it.createIconDrawable(Ionicons.Icon.ion_android_close, 12, ContextCompat.getColor(it, R.color.y_icon_lighter))))
        }

        // Closes with plain dismiss, so no result reaches the target fragment.
        dealShortageImageView.setOnClickListener {
            dismiss()
        }

        initRecyclerView()


    }


    override fun onDestroyView() {
        super.onDestroyView();
    }


}
