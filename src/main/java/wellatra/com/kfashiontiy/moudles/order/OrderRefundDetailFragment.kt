/*
 * Shows one refund request's details: it reads the refund id from preferences, fetches the refund
 * from the order web API and fills the page from the reply. onCreateView calls loadRefundId and
 * then init, which wires the chat button and starts fetchRefundDetail. A successful reply is
 * stored in tiyRefundService. bindRefundInfo and bindRefundItems then read it, and the main
 * ScrollView is shown. The refund id and the fetched service are shared state that both the
 * network callback and the chat click handler read.
 */
package wellatra.com.kfashiontiy.moudles.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.falibrary.entry.order.KOrderItem
import com.ixlenor.falibrary.entry.order.TiyRefundProduct
import com.ixlenor.falibrary.entry.order.TiyRefundService
import com.ixlenor.falibrary.utils.DateUtils
import com.ixlenor.falibrary.web.api.WebOrderFacade
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.order2.RefundServiceRequest
import com.ixlenor.falibrary.web.order2.RefundServiceResponse
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.findButton
import wellatra.com.kfashiontiy.extra.findTextView
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.showTranslatedProgress
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.chat.ChatFragment
import wellatra.com.kfashiontiy.moudles.chat.ChatLauncher
import wellatra.com.kfashiontiy.moudles.order.detail.OrderItemAdapter
import wellatra.com.kfashiontiy.moudles.order.detail.ProductDelegate
import wellatra.com.kfashiontiy.moudles.order.detail.RefundDetailColorDelegate
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

class OrderRefundDetailFragment : BaseFragment() {

    /**
     * Lateinit and assigned only in the success path of fetchRefundDetail, so the bind methods and
     * the chat click handler depend on a successful fetch having happened first.
     */
    lateinit var tiyRefundService: TiyRefundService

    /**
     * Flat row list given to the adapter: each refund product is followed by its own sub-items.
     */
    private val orderItems = mutableListOf<KOrderItem>()

    lateinit var productApapter: OrderItemAdapter
    lateinit var refundId: String

    private fun bindRefundInfo() {
        findTextView(R.id.order_refund_detail_refund_number).text =
            " ${tiyRefundService.id}"

        findTextView(R.id.order_refund_detail_order_number).text =
            " ${tiyRefundService.orderId}"

        findTextView(R.id.order_refund_detail_create_time).text =
            " ${DateUtils.format(tiyRefundService.createTimeStamp, "MMM d, yyyy HH:mm")}"

        // The package-state line has only two texts: not received, or received for any other
        // status.
        if (tiyRefundService.receiveStatus == TiyRefundService.Status.StatusUnReceived) {
            TranslationCaches.smallCache.translateView(
                findTextView(
                    R.id.order_refund_detail_package_state
                ), getStringById(R.string.refund_hint_no_receive)
            )
        } else {
            TranslationCaches.smallCache.translateView(
                findTextView(
                    R.id.order_refund_detail_package_state
                ), getStringById(R.string.refund_hint_has_receive)
            )
        }

        val timeTV = findTextView(R.id.order_refund_detail_time)
        val stateTV = findTextView(R.id.order_refund_detail_state_text)
        val responseTV = findTextView(R.id.order_refund_detail_response)
        val stateHintTV = findTextView(R.id.order_refund_detail_state_hint)

        // A zero responseTimeStamp means no response yet, so zero selects the waiting branch with
        // blank time, hidden response text and the second contact hint.
        if (tiyRefundService.responseTimeStamp != 0L) {// have response
            timeTV.text =
                DateUtils.format(tiyRefundService.responseTimeStamp, "MMM d, yyyy HH:mm")
                    .toString()

            TranslationCaches.smallCache.translateView(
                stateTV,
                getStringById(R.string.order_details_refund_state_has)
            )

            stateTV.setTextColor(getColorCompat(R.color.base_success))

            val responseMsg = tiyRefundService.responseMsg

            responseTV.setTextColor(getColorCompat(R.color.base_success))
            responseTV.text = responseMsg

            // The response row is hidden when the message is null or empty, so an answered refund
            // with no message shows only the state and time.
            if (responseMsg.isNullOrEmpty()) {
                responseTV.visibility = View.GONE
            } else {
                responseTV.visibility = View.VISIBLE
            }

            TranslationCaches.smallCache.translateView(
                stateHintTV,
                getStringById(R.string.refund_hint_contact)
            )

        } else {// unresponsed
            timeTV.text = ""
            stateTV.text = getStringById(R.string.order_details_refund_state_wait)
            stateTV.setTextColor(getColorCompat(R.color.y_text_primary))

            responseTV.text = ""
            responseTV.visibility = View.GONE

            TranslationCaches.smallCache.translateView(
                stateHintTV,
                getStringById(R.string.refund_hint_contact_tow)
            )
        }
    }

    private fun bindRefundItems() {
        val refundItems = findView<RecyclerView>(R.id.order_refund_items)

        // When there are no refund items, the title and list are hidden, but the adapter below is
        // still built, so productApapter is initialised before fetchRefundDetail calls
        // notifyDataSetChanged on it.
        if (tiyRefundService.refundItems.isEmpty()) {
            findView<TextView>(R.id.order_refund_items_title).visibility = View.GONE
            findView<RecyclerView>(R.id.order_refund_items).visibility = View.GONE
        } else {
            // Flattens products into rows, and entries that are not TiyRefundProduct are skipped;
            // a product with two sub-items gives three rows: the product, which is flagged
            // isProduct, then its two children.
            tiyRefundService.refundItems.forEach {
                if (it is TiyRefundProduct) {
                    it.isProduct = true
                    orderItems.add(it)
                    orderItems.addAll(it.refundItems)
                }
            }
        }

        productApapter = OrderItemAdapter(context, orderItems)
        productApapter.addDelegate(ProductDelegate(context) {
        })
        productApapter.addDelegate(RefundDetailColorDelegate(context))

        val lm = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        refundItems.layoutManager = lm
        refundItems.itemAnimator = DefaultItemAnimator()
        // Turns off nested scrolling so the list does not take part in nested scrolling and moves
        // with the outer scrolling layout.
        refundItems.isNestedScrollingEnabled = false;
        refundItems.adapter = productApapter
        productApapter.notifyDataSetChanged()

    }

    private fun setupOnlineService() {
        val onlineServiceBtn =
            findButton(R.id.order_refund_online_service)
        onlineServiceBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Builds the chat source as a JSON string; refundId "R1" and orderId "O9" give
                // {"refundId": "R1","orderId": "O9"}.
                val source =
                    "{\"refundId\": \"" + this@OrderRefundDetailFragment.refundId + "\"," + "\"orderId\": \"" + tiyRefundService.orderId + "\"}"

                val intent = ChatLauncher(context)

                // Opens chat tagged with the refund source type so the chat is linked to this
                // refund.
                intent.openChat(
                    ChatFragment.ChatSourceType.USChatRefundSourceType.source_type,
                    source
                )

            }
        })
    }


    fun init() {
        setupOnlineService()
        fetchRefundDetail()
    }

    override fun onNavigationClick() {
        // The result is set before pop so the previous fragment receives code 0 with an empty
        // bundle.
        setFragmentResult(0, Bundle())
        pop()
    }

    fun fetchRefundDetail() {
        // When the token period check reports invalid, the fetch stops here and hands this method
        // to the check as a lambda.
        if (isTokenPeriodInvalid { fetchRefundDetail()}) return
        showTranslatedProgress(true)

        val request = RefundServiceRequest()
        request.refundId = refundId
        context?.let {
            WebOrderFacade.webQueryOrderReturn(it, request, object :
                ResultCallback<RefundServiceResponse> {
                override fun onResult(result: RefundServiceResponse) {
                    // The reply can arrive after the fragment is detached, and then it is dropped
                    // before any view is touched.
                    if (!isAttached()) { return }
                    dismissProgress()
                    if (result.success) {
                        // A success reply with a null refundService leaves the page hidden and
                        // binds nothing.
                        result.refundService?.let {
                            tiyRefundService = it
                            bindRefundInfo()
                            bindRefundItems()

                            (findView<View>(R.id.order_refund_main) as ScrollView).visibility =
                                View.VISIBLE

                            productApapter.notifyDataSetChanged()
                        }
                    } else {
                        // Failed replies go to the shared error handler instead of the page.
                        this@OrderRefundDetailFragment.checkErrorResponse(result)
                    }
                }
            })
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent; wrapRootView produces the view that is returned.
        rootView = inflater.inflate(R.layout.order_refund_detail, null)

        initToolBarWithTitle(getStringById(R.string.bar_title_Refund), true)
        // Must run before init, because fetchRefundDetail and the chat source read the lateinit
        // refundId.
        loadRefundId()
        init()
        return wrapRootView(rootView)
    }

    fun loadRefundId() {
        // Falls back to an empty string when there is no context.
        refundId = context?.let { PrefExtra.getRefundService(it) } ?: ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
