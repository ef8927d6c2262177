/*
 * Fills a bottom-sheet dialog with one order's payment, shortage handling, extra notes, invoice,
 * tax and price figures. onCreateView inflates the layout into contentView, reads the order once
 * through loadOrder, then runs bindAll, whose three binders each read the shared order field and
 * write into contentView. The binders depend on each other's results only in that they share
 * views, and each one returns early or does nothing when the order is null. The close button is
 * wired even when no order was found, so the dialog can still be dismissed.
 */
package wellatra.com.kfashiontiy.moudles.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ixlenor.falibrary.entry.order.TiyOrder
import com.ixlenor.falibrary.utils.DateUtils
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons

import app.session.AppKeys
import app.session.StoreHolder

import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.round
import wellatra.com.kfashiontiy.moudles.base.BaseDialogFragment
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.widgets.text.MoTitleTextView

/**
 * Bottom-sheet dialog that shows the order stored in StoreHolder under AppKeys.getOrderDetailInfo(). Every
 * bind step checks for null, so a missing order leaves the layout's default texts in place.
 */
class OrderDetailDialogFragment : BaseDialogFragment() {
    private var order: TiyOrder? = null
    private lateinit var contentView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // contentView must be assigned before bindAll runs, because every binder looks up its
        // views through this lateinit field.
        contentView=inflater.inflate(R.layout.f_order_detail_info_diolog, null)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        applyBottomStyle()
        // The order is loaded before binding, so that the binders see the stored value instead of
        // the initial null.
        loadOrder()
        bindAll()
        return contentView
    }

    private fun bindOrderDetails() {
        if (order != null) {
            val order = order
            val orderState1 = order!!.orderState
            // When the order state offers a pay or delete action, the payment section is hidden
            // entirely; otherwise the pay way, and possibly a masked card, are shown.
            if (orderState1!=null && (orderState1.showPay || orderState1.showDelete)){
                contentView.findViewById<LinearLayout>(R.id.order_detail_info_pay_ly).visibility = View.GONE
            } else {
                contentView.findViewById<LinearLayout>(R.id.order_detail_info_pay_ly).visibility = View.VISIBLE
                val translatePay = TranslationCaches.smallCache
                translatePay.translateView(contentView.findViewById<TextView>(R.id.order_detail_info_pay_way), order.orderPayWay.tip)
                contentView.findViewById<TextView>(R.id.order_detail_info_card).visibility = if (order.orderPayWay === TiyOrder.OrderPayWay.OrderPayWayBraintree
                                || order.orderPayWay === TiyOrder.OrderPayWay.OrderPayWayStripe) View.VISIBLE else View.GONE
                if (order.orderPayAccount.isNotEmpty()) {
                    // Only the last four characters of the account are kept; for example, an
                    // account "ABCD1234" is shown after the label as "**********1234".
                    contentView.findViewById<TextView>(R.id.order_detail_info_card).text = getStringById(this,R.string.y_card) + " #: **********" +
                            order.orderPayAccount.substring(order.orderPayAccount.length - 4, order.orderPayAccount.length)
                }
                // The card line's visibility is finally decided by whether an account string
                // exists, and this value is the one that stays after the pay-way check above.
                contentView.findViewById<TextView>(R.id.order_detail_info_card).visibility = if (order.orderPayAccount.isNotEmpty()) View.VISIBLE else View.GONE
            }
            val orderExtraLayout = contentView.findViewById<LinearLayout>(R.id.order_gift_card_ly)
            val shortageTV = contentView.findViewById<MoTitleTextView>(R.id.order_detail_info_deal_shortage)
            // Types 100 and 200 each reveal the extra-info block and the shortage row with their
            // own explanatory text, while any other value hides only the shortage row.
            when (order.shorageHandlerType) {
                100->{
                    orderExtraLayout.visibility = View.VISIBLE
                    shortageTV.visibility = View.VISIBLE
                    shortageTV.setTitle(getStringById(this,R.string.order_place_order_dealshortage)+":")
                    shortageTV.setContent("Send in stock products directly and add credit to your account for out of stock items.")
                    shortageTV.show()
                }
                200->
                {
                    orderExtraLayout.visibility = View.VISIBLE
                    shortageTV.visibility = View.VISIBLE
                    shortageTV.setTitle(getStringById(this,R.string.order_place_order_dealshortage)+":")
                    shortageTV.setContent("Inform you the shortage detail, wait for your decision (This option may cause 2 days delay in delivery).")
                    shortageTV.show()
                }
                else -> {
                    shortageTV.hide()
                }
            }
            // The extra block is also revealed by a non-empty extraInfo, independently of the
            // shortage type.
            if (order.extraInfo.isNotEmpty()) {
                orderExtraLayout.visibility = View.VISIBLE
                val msg = contentView.findViewById<MoTitleTextView>(R.id.order_gift_card_msg)
                var extraInfo = order.extraInfo
                // Every "Remark:" is removed. For example, "Remark: gift wrap" becomes " gift
                // wrap". Because the label checks below run on this untrimmed text, that value
                // gets the default label as its title and "gift wrap" as its content.
                extraInfo = if (extraInfo.trim().contains("Remark:")) extraInfo.replace("Remark:", "") else order.extraInfo
                // Tax number, company and remark entries already carry their own label
                if (extraInfo.startsWith(getStringById(this,R.string.cart_optional_tax_no)+":") ||
                        extraInfo.startsWith(getStringById(this,R.string.cart_optional_tax_company)+":") || extraInfo.startsWith(getStringById(this,R.string.cart_optional_h)+":")) {
                    msg.setTitle("")
                    msg.setContent(extraInfo.trim())
                    msg.show()
                } else {
                    msg.setTitle(getStringById(this,R.string.cart_optional_h)+":")
                    msg.setContent(extraInfo.trim())
                    msg.show()
                }
            }
        }

        // The close icon is drawn only while an activity is attached, but the click listener is
        // always set.
        val closeIv = contentView.findViewById<ImageView>(R.id.order_detail_close)
        activity?.let {
            closeIv.setImageDrawable(createIconDrawable(it, Ionicons.Icon.ion_android_close, 12, ContextCompat.getColor(it, R.color.y_icon_lighter)))
        }
        closeIv.setOnClickListener { dismiss() }
    }

    /**
     * Shows the translated invoice heading and the invoice row. The row's text then depends on
     * logisticsInvoiceType. Tax number and business name rows appear only when their strings are
     * non-empty.
     */
    private fun bindInvoice() {
        val invoiceValueLayout = contentView.findViewById<LinearLayout>(R.id.f_order_detail_invoice_value_layout)
        val invoiceTitleTv = contentView.findViewById<TextView>(R.id.order_detail_invoice_title)
        val translateTitle = TranslationCaches.smallCache
        translateTitle.translateView(invoiceTitleTv, getStringById(this,R.string.order_invoice_value_desc))
        val invoiceMTvView = contentView.findViewById<MoTitleTextView>(R.id.order_detail_invoice_value)
        // The invoice layout is made visible even when the order is null or the type matches none
        // of the cases below, which leaves the row's layout defaults in place.
        invoiceValueLayout.visibility = View.VISIBLE
        if (order != null) {
            when (order!!.logisticsInvoiceType) {
                100 -> { // 100%(full) order value
                    invoiceMTvView.setTitle("")
                    invoiceMTvView.setContent("100%(full) order value")
                    invoiceMTvView.show()
                }
                200 -> { // Declare US$
                    invoiceMTvView.setTitle("Declare US$:")
                    // The declared amount is concatenated as-is after a space, with no rounding
                    // applied.
                    invoiceMTvView.setContent(" " + order!!.logisticsInvoiceAmount)
                    invoiceMTvView.show()
                }
                300 -> { // By our experience, 10~30% of real value
                    invoiceMTvView.setTitle("")
                    invoiceMTvView.setContent("By our experience, 10~30% of real value")
                    invoiceMTvView.show()
                }
            }
            val templateMTv = contentView.findViewById<MoTitleTextView>(R.id.order_detail_info_taxno)
            val extraMTv = contentView.findViewById<MoTitleTextView>(R.id.order_detail_info_taxcompany)
            if (order!!.taxNumber.isNotEmpty()) {
                templateMTv.setTitle(getStringById(this,R.string.cart_optional_tax_no)+":")
                templateMTv.setContent(order!!.taxNumber)
                templateMTv.show()
            } else {
                templateMTv.hide()
            }
            if (order!!.businessName.isNotEmpty()) {
                extraMTv.setTitle(getStringById(this,R.string.cart_optional_tax_company)+":")
                extraMTv.setContent(order!!.businessName)
                extraMTv.show()
            } else {
                extraMTv.hide()
            }
        }
    }

    /**
     * Fills the placed time and the money rows, then derives the coupon amount and toggles the
     * discount and coupon rows by whether their amounts are positive.
     */
    private fun bindPriceSummary() {
        if (order != null) {
            contentView.findViewById<TextView>(R.id.order_detail_info_placed_time).text = DateUtils.format(order!!.orderCreateTimeStamp, "MMM d, yyyy HH:mm").toString()
            // The subtotal excludes shipping; for example, a payable 120.5 with a 15.25 shipping
            // fee gives 105.25 after round(2).
            contentView.findViewById<TextView>(R.id.order_detail_info_subtoal).text = "US$" + (order!!.orderPayShould - order!!.orderShippingFee).round(2)
            contentView.findViewById<TextView>(R.id.order_detail_info_shippingfee).text = "+US$" + order!!.orderShippingFee
            contentView.findViewById<TextView>(R.id.order_detail_info_discount).text = "-US$" + order!!.orderFullCut
            contentView.findViewById<TextView>(R.id.order_detail_info_order_total).text = "US$" + order!!.orderPayActual
        }
        // The coupon amount is what remains of the payable total after the full-cut discount and the actual payment
        var couponAmount = 0.0
        if (order != null && order!!.coupon != null) {
            val coupon = order!!.coupon
            if (coupon != null && coupon.id?.isNotEmpty() == true) {
                // For example, payable 100, full cut 10 and actual 80 give 10.0. The amount is
                // computed only when the coupon has a non-empty id, and it stays 0.0 otherwise.
                couponAmount = (order!!.orderPayShould - order!!.orderFullCut - order!!.orderPayActual).round(2)
            }
        }
        // This row is written even without an order, in which case it reads "-US$0.0" and is then
        // hidden below.
        contentView.findViewById<TextView>(R.id.order_detail_info_coupon).text = "-US$$couponAmount"
        if (order != null) {
            contentView.findViewById<LinearLayout>(R.id.order_detail_info_discount_ly).visibility = if (order!!.orderFullCut > 0) View.VISIBLE else View.GONE
        }
        contentView.findViewById<LinearLayout>(R.id.order_detail_info_coupon_ly).visibility = if (couponAmount > 0) View.VISIBLE else View.GONE
    }

    /**
     * This is public and rereads the shared store, so calling it and then bindAll refreshes the
     * views with the current stored order.
     */
    fun loadOrder() {
        order = StoreHolder.instance().get(AppKeys.getOrderDetailInfo(), null)
    }

    /**
     * The three binders read the order independently of each other, and none of them depends on
     * another having run first.
     */
    fun bindAll() {
        bindPriceSummary()
        bindInvoice()
        bindOrderDetails()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
