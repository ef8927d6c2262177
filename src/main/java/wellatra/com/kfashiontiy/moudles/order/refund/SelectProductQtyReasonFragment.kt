/*
 * Collects a refund request for one order item: a quantity, a reason and up to five uploaded
 * photos. onCreateView first reads the pending item from StoreHolder (initData) and then builds
 * the views (initViews), which loads the reasons and wires up the save button and the attachment
 * strip. Each photo picked from the camera or album comes back through onActivityResult and is
 * uploaded, and the returned path is appended to attachs, the same list the adapter shows. Save
 * packs everything into a TiyRefundItem, stores it under orderDetailRefundItem, pokes the colour
 * fragment and dismisses.
 */
package wellatra.com.kfashiontiy.moudles.order.refund

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.session.AppKeys
import app.session.ServiceLocator
import app.session.StoreHolder
import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder
import wellatra.com.kfashiontiy.widgets.recyclerview.LoadMoreWrapperAdapter

import com.ixlenor.falibrary.analysis.TEventIndex
import com.ixlenor.falibrary.entry.order.OrderRefundReason
import com.ixlenor.falibrary.entry.order.TiyRefundItem
import com.ixlenor.falibrary.entry.others.OSSUploadImgType
import com.ixlenor.falibrary.utils.FileUtils
import com.ixlenor.falibrary.web.api.webOtherOssRoleQuery
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.others.oss.OssCredentialResponse
import com.ixlenor.falibrary.web.others.oss.OssTokenRequest
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons

import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.copyUriToExternalFilesDir
import wellatra.com.kfashiontiy.extra.createFragmentDialog
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.getFileNameByUri
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.getTintedDrawable
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showListDialog
import wellatra.com.kfashiontiy.extra.showProgress
import wellatra.com.kfashiontiy.extra.showTranslatedLongToast
import wellatra.com.kfashiontiy.extra.showUnknownErrorDialog
import wellatra.com.kfashiontiy.extra.validateEditTexts
import wellatra.com.kfashiontiy.moudles.base.BaseDialogFragment
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.moudles.shop.widgets.ShopQtyView
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.OssUtils
import wellatra.com.kfashiontiy.utils.TiyPhoto
import wellatra.com.kfashiontiy.widgets.edittext.NonEmptyValidator
import wellatra.com.kfashiontiy.widgets.edittext.TiyEditText

import java.io.File

/**
 * A dialog fragment whose whole state lives in the fields below. The views are found through
 * mContentView, so onCreateView must assign it before any init method runs.
 */
class SelectProductQtyReasonFragment : BaseDialogFragment() {

    /**
     * Copied from ServiceLocator.configCache on each loadReasons call. The reason dialog maps a
     * tapped index straight back into this list.
     */
    lateinit var reasons : List<OrderRefundReason>
    /**
     * Holds the currently selected reason and defaults to the first entry. It stays uninitialised
     * when the reason list is empty, which is why the readers check isInitialized.
     */
    lateinit var reason : OrderRefundReason
    /**
     * Written only by the ShopQtyView callback and reset to 0 by initData. Save refuses to go on
     * while it is 0.
     */
    var qty : Int = 0

    /**
     * This single list is shared by AttachListAdapter, the upload callback, the delete listener
     * and the saved entity. Adding or removing an entry here is what changes the strip, once
     * notifyDataSetChanged is called.
     */
    private lateinit var attachs : MutableList<String>
    private lateinit var headerAndFooterWrapper: LoadMoreWrapperAdapter
    /**
     * Read from StoreHolder under orderDetailRefundQtyReason. When it is null, the qty view is
     * never set up and the saved entity carries no order item ids.
     */
    private var refundItem: TiyRefundItem? = null

    private lateinit var mRecyclerView: RecyclerView
    lateinit var issueTextView: TextView

    fun loadReasons() {
        val reasons = ServiceLocator.configCache.refundReasons
        this.reasons = reasons
        if (reasons.size > 0) {
            reason = reasons[0]
        }
    }

    /**
     * Shows the selected reason with a right-arrow icon and binds the reason picker and the save
     * button. The icon is skipped when the fragment has no activity.
     */
    private fun initIssueView() {
        issueTextView = mContentView.findViewById(R.id.order_refund_issue)
        val activity = activity
        val icon = activity?.let { createIconDrawable(it, Ionicons.Icon.ion_ios_arrow_right, 12, ContextCompat.getColor(it, R.color.y_icon_lighter)) }
        issueTextView.setCompoundDrawables(null, null, icon, null)
        issueTextView.text = if (::reason.isInitialized) reason.reasonDesc else ""

        issueTextView.setOnClickListener { showReasonDialog() }
        mContentView.findViewById<Button>(R.id.order_refund_save).setOnClickListener {
            // The toast text comes from a string resource, so the user gets feedback instead of an
            // empty refund line.
            if (qty == 0) {
                showTranslatedLongToast(getStringById(this@SelectProductQtyReasonFragment, R.string.toast_refund_no_select))
                return@setOnClickListener
            }
            // With no reasons loaded, save returns without any message.
            if (!::reason.isInitialized) return@setOnClickListener
            val entity = TiyRefundItem()
            // For the Others reason, free text replaces the reason description. Clearing the
            // validators first keeps repeated taps from stacking several NonEmptyValidators.
            if (reason.reasonCode == OrderRefundReason.OrderRefundReasonCode.ReasonOthers) {
                val otherEditText = mContentView.findViewById<TiyEditText>(R.id.order_refund_optional)
                otherEditText.validators.clear()
                otherEditText.addValidator(NonEmptyValidator(context))
                // The text is read before validation. If validation fails, the half-built entity
                // is simply dropped.
                entity.reason = mContentView.findViewById<TiyEditText>(R.id.order_refund_optional).text.toString()
                val validate = validateEditTexts(this@SelectProductQtyReasonFragment, otherEditText)
                if (validate == false) return@setOnClickListener
            } else {
                entity.reason = reason.reasonDesc
            }
            entity.reasonCode = reason.reasonCode.value
            entity.qty = qty
            // Stores the list reference itself, not a snapshot, so later changes to attachs would
            // show through in the saved entity.
            entity.attachs = attachs

            refundItem?.let {
                entity.orderItemId = it.orderItemId
                entity.orderItem = it.orderItem
            }

            entity.status = TiyRefundItem.Status.StatusUnKnown
            // Called with -1 before the entity is stored; what that value means is up to
            // SelectProductColorFragment.
            SelectProductColorFragment.setPendingPosition(-1)
            val application = StoreHolder.instance()
            application.put(AppKeys.orderDetailRefundItem, entity)

            // Calls onHiddenChanged(false) on the colour fragment directly, as if it had just been
            // shown. If no fragment carries that tag, nothing is notified.
            fragmentManager?.let {
                val colorFragment = it.findFragmentByTag(SelectProductColorFragment::class.java.name)
                colorFragment?.onHiddenChanged(false)
            }

            dismiss()
        }
    }

    /**
     * Sets up a horizontal strip in which a header cell works as the add button and the adapter
     * cells show attachs. Nested scrolling is turned off so the strip does not fight the dialog's
     * scrolling.
     */
    private fun initAttachList() {
        attachs = ArrayList()
        mRecyclerView.setNestedScrollingEnabled(false)
        mRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        val adapter = AttachListAdapter(activity, R.layout.order_refund_attach_item, attachs)

        val headView = LayoutInflater.from(activity).inflate(R.layout.order_refund_attach_item, null) as RelativeLayout
        val headImageView = headView.findViewById<ImageView>(R.id.order_refund_attach_item_image)
        val activity = activity
        headImageView.setImageDrawable(if (activity != null)activity.getTintedDrawable(R.mipmap.refund_attach_add, "#bdbdbd") else null)
        headView.setOnClickListener {
            // The cap is five. With five attachments the add cell only shows a translated notice.
            // That notice appears only if the translation callback returns non-null text, so a
            // null result shows nothing.
            if (5 <= attachs.size) {
                TranslationCaches.smallCache.translateText(getStringById(this@SelectProductQtyReasonFragment,R.string.refund_hint_attach_max)) { text ->
                    if (text != null) {
                        val dialog = this@SelectProductQtyReasonFragment.createFragmentDialog(msg = text)
                        dialog?.show()
                    }
                }
            } else {
                context?.let { c ->
                    val arrays = arrayOf(getStringById(this@SelectProductQtyReasonFragment,R.string.y_photo_choose_album), getStringById(this@SelectProductQtyReasonFragment,R.string.y_photo_choose_camera))
                    // Item 0 is the album and any other index opens the camera. Both paths end in
                    // onActivityResult, and each also logs its own analytics event.
                    c.showListDialog(items = arrays) { _, which ->
                        if (which != 0) {
                            TiyPhoto.takePhotoFromCamera(this@SelectProductQtyReasonFragment, true)
                            TEventIndex.user_uploade_img_take.commit(this@SelectProductQtyReasonFragment.activity)
                        } else {
                            TiyPhoto.choosePhotoFromLibrary(this@SelectProductQtyReasonFragment, true)
                            TEventIndex.user_uploade_img_library.commit(this@SelectProductQtyReasonFragment.activity)
                        }
                    }
                }
            }
        }
        // The header is added to the wrapper, not to the inner adapter, so it never takes up a
        // slot in attachs.
        headerAndFooterWrapper = LoadMoreWrapperAdapter(context, adapter, false)
        headerAndFooterWrapper.addHeaderView(headView)
        mRecyclerView.adapter = headerAndFooterWrapper
    }

    /**
     * Steps run strictly in order: fetch upload credentials, copy the picked uri into a local
     * file, upload that file, then add the returned path. The progress dialog closes as soon as
     * the credential response arrives, before the copy and upload run.
     */
    private fun uploadToAWS(uri: Uri) {
        val loading = showProgress(this@SelectProductQtyReasonFragment, true)
        activity?.let {
            it.webOtherOssRoleQuery(OssTokenRequest(OSSUploadImgType.ServiceImg), object : ResultCallback<OssCredentialResponse> {
                override fun onResult(response: OssCredentialResponse) {
                    loading?.dismiss()
                    if (response.isSuccess) {
                        val fileName = this@SelectProductQtyReasonFragment.getFileNameByUri(uri)
                        this@SelectProductQtyReasonFragment.copyUriToExternalFilesDir(uri, fileName) { filePath ->
                                OssUtils.uploadToS3(activity, response, uri, { isSuccessful, _, headPath ->
                                    if (isSuccessful) {
                                        attachs.add(headPath)
                                        headerAndFooterWrapper.notifyDataSetChanged()
                                    } else if (this@SelectProductQtyReasonFragment.isVisible) {
                                        showUnknownErrorDialog(this@SelectProductQtyReasonFragment)
                                    }
                                    // The temporary copy is deleted after every upload, whether or
                                    // not it succeeded.
                                    FileUtils.deleteFile(File(filePath))
                                }, filePath = filePath)
                        }
                    } else {
                        // A failed credential response goes to checkErrorResponse, and no file is
                        // copied or uploaded.
                        checkErrorResponse(this@SelectProductQtyReasonFragment, response)
                    }
                }
            })
        }
    }

    /**
     * The description list is built in the same order as reasons, so which is a valid index into
     * reasons.
     */
    fun showReasonDialog() {
        val reasonStringList: MutableList<String> = ArrayList()
        for (ore in reasons) {
            reasonStringList.add(ore.reasonDesc)
        }
        context?.let { c ->
            val arrays = reasonStringList.toTypedArray()
            c.showListDialog(items = arrays) { _, which ->
                reason = reasons[which]
                issueTextView.text = reason.reasonDesc
                // The optional text field appears only for the Others reason, and that is the only
                // case where save validates it.
                mContentView.findViewById<View>(R.id.order_refund_optional).visibility = if (reason.reasonCode == OrderRefundReason.OrderRefundReasonCode.ReasonOthers) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Binds the item summary and sets up the qty picker with 0 and the item's colorQty as its
     * first two arguments, falling back to 0 when no order item is present. qty then changes only
     * through the picker's callback.
     */
    fun initViews() {
        mRecyclerView = mContentView.findViewById(R.id.order_refund_product_choose)
        mContentView.findViewById<TiyEditText>(R.id.order_refund_optional).clearFocus()
        refundItem?.apply {
            mContentView.findViewById<TextView>(R.id.cart_detail_color).text = "${orderItem?.colorName}/${orderItem?.colorSize}"
            mContentView.findViewById<TextView>(R.id.cart_detail_qty).text = "${orderItem?.colorQty}"
            mContentView.findViewById<ShopQtyView>(R.id.order_refund_qty).setData(0, orderItem?.colorQty ?: 0, 3) { value ->
                this@SelectProductQtyReasonFragment.qty = value
            }
        }
        // loadReasons must run before initIssueView, which reads reason. reason is set only when
        // the list is non-empty, so an empty list leaves it uninitialised and the readers check that.
        loadReasons()
        initIssueView()
        initAttachList()
        val closeImageView = mContentView.findViewById<ImageView>(R.id.order_refund_step3_close)
        val activity = activity
        if (activity != null) {
            closeImageView.setImageDrawable(createIconDrawable(activity, Ionicons.Icon.ion_close_round, 10, ContextCompat.getColor(activity, R.color.y_text_desc)))
        }
        closeImageView.setOnClickAvoidRepeat { dismiss() }
    }

    /**
     * Resetting qty to 0 on every view creation means a recreated view starts with save blocked
     * again.
     */
    fun initData() {
        refundItem = StoreHolder.instance().get(AppKeys.orderDetailRefundQtyReason, null)
        qty = 0
    }

    /**
     * initData must run before initViews, because initViews reads refundItem to fill the summary
     * and set up the qty picker.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mContentView = inflater.inflate(R.layout.f_order_refund_step3_qty_reason, null)
        initData()
        initViews()
        return mContentView
    }

    /**
     * TiyPhoto turns the result into a uri. A null uri, meaning no usable photo, shows an error
     * dialog; otherwise the upload starts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        TiyPhoto.onActivityResult(requestCode, resultCode, intent, this) { uri ->
            if (uri == null) {
                showUnknownErrorDialog(this@SelectProductQtyReasonFragment)
            } else {
                uploadToAWS(uri)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Binds each stored path to an image cell, using a placeholder until loading completes, with a
     * delete badge on top.
     */
    private inner class AttachListAdapter(
            context: Context?,
            layoutId: Int,
            list: List<String>
    ) : CommonAdapter<String>(context, layoutId, list) {

        override fun convert(holder: ViewHolder, t: String, position: Int) {
            val attachImageView = holder.getView<ImageView>(R.id.order_refund_attach_item_image)
            val deleteImageView = holder.getView<ImageView>(R.id.order_refund_attach_item_delete)
            this@SelectProductQtyReasonFragment.context?.let {
                ImageLoader.with(it.applicationContext).load(t).placeholder(R.mipmap.base_default_100).into(attachImageView)
            }
            deleteImageView.setImageDrawable(createIcon(this@SelectProductQtyReasonFragment.activity, Ionicons.Icon.ion_minus_circled, 14, resolveColor(this@SelectProductQtyReasonFragment.activity, R.color.y_text_primary)))
            // The listener keeps the position passed to convert and uses it as an index into
            // attachs.
            deleteImageView.setOnClickListener(AttachDeleteListener(position))
        }

        internal inner class AttachDeleteListener(private val position: Int) : View.OnClickListener {

            override fun onClick(v: View) {
                // After removing an entry, a full refresh rebinds every cell so that each listener
                // gets its new index. For example, deleting index 1 of three moves the old index-2
                // path to index 1.
                attachs.removeAt(position)
                headerAndFooterWrapper.notifyDataSetChanged()
            }
        }
    }
}
