/*
 * Runs a three-step checkout for one order: shipping address (mode 1), then shipping method,
 * customs declaration and shortage handling (mode 2), then payment by Stripe card token or PayPal
 * (mode 3). onCreateView loads the address list, and restartCheckout either re-queries an order
 * reopened from history, which jumps to payment, or walks the steps for a new order. Step two
 * posts an OrderSubmitRequest and, on status 100, clears the cart and opens payment. Dialog
 * results in onActivityResult and pushed screens in onFragmentResult update shared fields such as
 * userAddress, selectedRule and totalMoney, and each init method must run before the refresh
 * methods that read its lateinit views.
 */
package wellatra.com.kfashiontiy.moudles.cart

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.blankj.utilcode.util.ColorUtils
import com.bumptech.glide.Glide
import com.ixlenor.falibrary.analysis.TEventCart
import com.ixlenor.falibrary.anim.HeightAnimWrapper
import com.ixlenor.falibrary.entry.KCurrency
import com.ixlenor.falibrary.entry.order.TiyOrder
import com.ixlenor.falibrary.entry.others.PostageRule
import com.ixlenor.falibrary.entry.others.TiyCountry
import com.ixlenor.falibrary.entry.others.TiyCustomInvoice
import com.ixlenor.falibrary.entry.others.TiyDealWithShortageWay
import com.ixlenor.falibrary.entry.others.TiyShippingInfoV38
import com.ixlenor.falibrary.entry.user.BankCard
import com.ixlenor.falibrary.entry.user.UserAddress
import com.ixlenor.falibrary.utils.ViewVisibility
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.api.WebOrderFacade
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.order2.ApproveUrlResponse
import com.ixlenor.falibrary.web.order2.OrderPayActualRequest
import com.ixlenor.falibrary.web.order2.OrderStatusRequest
import com.ixlenor.falibrary.web.order2.OrderSubmitRequest
import com.ixlenor.falibrary.web.order.pay.PlaceOrderResponse
import com.ixlenor.falibrary.web.order3.OrderQuery
import com.ixlenor.falibrary.web.order3.TiyOrderQuery
import com.ixlenor.falibrary.web.parse.request.AddressListResponse
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import com.paypal.android.sdk.payments.PaymentConfirmation
import com.stripe.android.ApiResultCallback
import com.stripe.android.exception.AuthenticationException
import com.stripe.android.model.Address
import com.stripe.android.model.CardParams
import com.stripe.android.model.Token

import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.createActionIcon
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.extra.findButton
import wellatra.com.kfashiontiy.extra.findTextView
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.formatUsdPrice
import wellatra.com.kfashiontiy.extra.getFontTypeface
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.orDefault
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.setOnGroupClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showCloseDialog
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.showDialogSafely
import wellatra.com.kfashiontiy.extra.showPositiveTextDialog
import wellatra.com.kfashiontiy.extra.showProgressDialog
import wellatra.com.kfashiontiy.extra.showTranslatedLongToast
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.extra.tintFragmentDrawable
import wellatra.com.kfashiontiy.extra.validateEditTexts
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.cart.input.CvvValidator
import wellatra.com.kfashiontiy.moudles.cart.widgets.BankCardSectionView
import wellatra.com.kfashiontiy.moudles.cart.widgets.CartSectionItemView
import wellatra.com.kfashiontiy.moudles.cart.widgets.DealShortageDialogFragment
import wellatra.com.kfashiontiy.moudles.cart.widgets.DealShortageItemView
import wellatra.com.kfashiontiy.moudles.cart.widgets.InvoiceCustomSelectorFragment
import wellatra.com.kfashiontiy.moudles.cart.widgets.ShippingItemView
import wellatra.com.kfashiontiy.moudles.cart.widgets.ShippingWaysDialogFragment
import wellatra.com.kfashiontiy.moudles.order.OrderListFragment
import wellatra.com.kfashiontiy.moudles.order.TiyPaypalResult
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.user.address.AddressListFragment
import wellatra.com.kfashiontiy.moudles.user.address.AddressModifyFragment
import wellatra.com.kfashiontiy.moudles.user.bankcard.BankCardListFragment
import wellatra.com.kfashiontiy.moudles.user.bankcard.BankCardModifyFragment
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.TiyUtils
import wellatra.com.kfashiontiy.widgets.edittext.NonEmptyValidator
import wellatra.com.kfashiontiy.widgets.edittext.TiyEditText
import wellatra.com.kfashiontiy.widgets.text.MoTitleTextView

import app.payment.StripeHolder
import app.session.AppKeys
import app.session.ServiceLocator
import app.store.CurrencyCache
import app.session.StoreHolder

import app.event.bus.core.live.LiveBus

import java.io.Serializable

import org.json.JSONException
import wellatra.com.kfashiontiy.extra.createFragmentDialog
import wellatra.com.kfashiontiy.moudles.order.OrderDetailFragment
import wellatra.com.kfashiontiy.moudles.index.IndexActivity

/**
 * Holds all checkout state in fields rather than a view model, so a re-created fragment recovers
 * the order only through setupDataOnResume, which reloads orderBundle from PrefExtra.
 */
class CartPlaceOrderFragment : BaseFragment() {

    /**
     * Cleared after every step-three response, whatever its outcome.
     */
    private var submitting = false
    /**
     * Created in initCardFields, which runs only from skipToThree. It must not be read before
     * payment mode is reached, or the lateinit access throws.
     */
    private lateinit var cvcET: TiyEditText
    private var arrowDrawable: Drawable? = null
    /**
     * Set when step three returns error 642. After that, the checkout button in enterCheckout
     * opens CartPlaceOrderSuccessFragment instead of paying again.
     */
    private var paymentFailed = false
    /**
     * Handed to InvoiceCustomSelectorFragment and read back from its result, so the agreement
     * survives reopening the dialog.
     */
    private var customInvoiceAgreed = false
    /**
     * Comes from the queried order (logisticsInvoiceAmount) or from a type-200 invoice choice, and
     * is sent with step two whatever the invoice type.
     */
    private var invoiceAmount = 0.0
    /**
     * Comes from the queried order. setupInvoiceSection maps 100, 200 and 300 to a rebuilt
     * TiyCustomInvoice, and hides the invoice layout for any other value.
     */
    private var invoiceType: Int = 0
    /**
     * The shipping rule now bound to the screen. updateShippingSection copies its fee, ids and
     * total pay money into shippingFee, shippingInfoId, postageRuleId and totalMoney.
     */
    private var selectedRule: PostageRule? = null

    private lateinit var invoiceSection: CartSectionItemView
    private lateinit var shippingSection: CartSectionItemView
    private lateinit var dealShortageSection: CartSectionItemView
    private lateinit var currentShippingLayout: ShippingItemView
    private lateinit var invoiceLayout: LinearLayout
    private lateinit var currentCustomInvoiceLayout: LinearLayout
    private lateinit var taxNumberMo: MoTitleTextView
    private lateinit var businessNameMo: MoTitleTextView
    private lateinit var currentInvoiceMo: MoTitleTextView
    private lateinit var shortageLayout: LinearLayout
    private lateinit var currentDealShortLayout: DealShortageItemView
    private var customInvoice: TiyCustomInvoice? = null
    private var dealShortageWay: TiyDealWithShortageWay? = null

    private lateinit var paymentParent: View
    private lateinit var cardImgRadioParent: LinearLayout
    private lateinit var paypalImgRadioParent: LinearLayout
    private lateinit var cardImgViewRadio: AppCompatRadioButton
    private lateinit var paypalImgViewRadio: AppCompatRadioButton

    /**
     * These stay null until initOrderDetailShipping runs, so updateShippingSection reaches them
     * only through safe calls.
     */
    private var orderDetailShippingLayout: LinearLayout? = null
    private var orderDetailShippingDesc: TextView? = null

    /**
     * Loaded lazily from PrefExtra in setupDataOnResume. Null-safe access throughout lets early
     * lifecycle calls fall back to empty ids and zero amounts.
     */
    private var orderBundle: OrderBundle? = null
    /**
     * Both values come from the order returned by queryOrderInfoById. loadShippingRule copies them
     * into the rule it rebuilds for an order reopened from history.
     */
    private var orderPayActual = 0.0
    private var shippingFeeAmount = 0.0

    private lateinit var bankcardSection: BankCardSectionView
    private lateinit var newBankCardAddBtn: TextView
    private lateinit var checkPostalCodeET: TiyEditText
    private lateinit var dealWithShortageWayView: MoTitleTextView
    private lateinit var extraParentView: LinearLayout
    private lateinit var extraInputParents: LinearLayout
    private lateinit var checkoutInfoParents: LinearLayout

    private var userAddress: UserAddress? = null
    /**
     * selectCardPayment animates the payment panel to this height only when it is non-zero. While
     * it stays 0, the panel just becomes visible without animation.
     */
    private var paymentHeight = 0
    private var bankCard: BankCard? = null
    /**
     * shippingFee starts at 0 and totalMoney starts at the bundle subtotal. Binding a rule sets
     * totalMoney to that rule's itemShippingTotalPayMoney, the subtotal plus the fee.
     */
    private var shippingFee: Double = 0.0
    private var totalMoney: Double = 0.0

    /**
     * Requests started with startForResult come back through onFragmentResult. The add-address
     * screen uses addressSelectRequestCode and the address list uses addressAddRequestCode. The
     * add-card button uses bankCardEditRequestCode and the card list uses bankCardAddRequestCode,
     * and both card codes are handled the same way.
     */
    private var addressAddRequestCode: Int = 210
    private var addressSelectRequestCode: Int = 220
    /**
     * onActivityResult matches this code against a PayPal SDK PaymentConfirmation. payWithPaypal
     * starts its browser with 9527 instead, and its outcome arrives through the TiyPaypalResult
     * event in registerEventObservers.
     */
    private val paypalRequestCode: Int = 222
    private val addressEditRequestCode: Int = 203
    private var bankCardAddRequestCode: Int = 204
    private var bankCardEditRequestCode: Int = 225

    /**
     * Starts as PayPal, which matches the radio that initPayMethod checks by default. Only
     * selectCardPayment switches it to Stripe.
     */
    private var payWay = TiyOrder.OrderPayWay.OrderPayWayPapal

    /**
     * True while in steps one and two and false once skipToThree runs. cancelAction uses it to
     * pick its message and to decide whether to cancel the order on the server.
     */
    var isNewOrder = true
        private set

    /**
     * availableRules collects the candidate rules for the address. shippingRules holds the
     * elements returned by PostageRuleHolder.applyToRules, and after status 100 only the chosen
     * rule, which ShippingWaysDialogFragment indexes with selectedRuleIndex.
     */
    private var availableRules: MutableList<PostageRule> = ArrayList()
    private var shippingRules: MutableList<PostageRule> = ArrayList()
    /**
     * A value of -1 means nothing is chosen yet. It is passed to the selector dialogs so they can
     * mark the current choice.
     */
    private var selectedRuleIndex: Int = -1
    private var dealShortageIndex: Int = -1
    /**
     * Copied from the bound rule by updateShippingSection and sent with step two, with empty
     * strings used when null.
     */
    private var shippingInfoId: String? = ""
    private var postageRuleId: String? = ""

    // 1: shipping address, 2: order options, 3: payment
    private var mode = 1
    /**
     * Set back to true after each shipping choice. When it is true, isTaxRequired looks up the
     * address country.
     */
    private var needTax = true

    /**
     * Returns null for an empty cache. Otherwise it returns the first entry after the sort, so
     * with stamps 5, 9 and 9 the first of the two 9s wins.
     */
    private fun findDefaultAddress(): UserAddress? {
        val addressList = ServiceLocator.getUserManager().getAddresses()
        if (addressList.isEmpty()) {
            return null
        }
        if (addressList.size > 1) {
            // This orders the list from the cache in descending order of defaltTimeStamp, so the
            // latest default address comes first. The sort is stable, so the other addresses keep their relative
            // order.
            addressList.sortWith(compareByDescending<UserAddress> { it.defaltTimeStamp })
        }
        return addressList[0]
    }

    /**
     * Takes the first cached card without any ordering, or null when there are no cards. In that
     * case initBankCard shows the add-card button instead of the card fields.
     */
    private fun findDefaultBankCard(): BankCard? {
        val bankCardList = ServiceLocator.getUserManager().getBankCards()
        if (bankCardList.isEmpty()) {
            return null
        }
        return bankCardList[0]
    }

    fun getTotalMoney(): Double {
        return totalMoney
    }

    fun setOrderPayActual(amount: Double) {
        orderPayActual = amount
    }

    fun setShippingFeeAmount(fee: Double) {
        shippingFeeAmount = fee
    }

    fun setInvoiceType(type: Int) {
        invoiceType = type
    }

    fun setPaymentFailed(failed: Boolean) {
        paymentFailed = failed
    }

    /**
     * Defaults to true. Only when needTax holds and the address has a country code does it look up
     * configCache.countries case-insensitively and use the first match's isNeedTax. For example,
     * code "us" matching an entry "US" whose isNeedTax is false gives false. No match keeps true.
     */
    private val isTaxRequired: Boolean
        get() {
            var required = true
            if (needTax) {
                val currentCountry: String? = userAddress?.countryCode
                if (currentCountry != null) {
                    val countries = ServiceLocator.configCache.countries
                    val result: MutableList<TiyCountry> = ArrayList()
                    for (items in countries) {
                        if (items.code.equals(currentCountry, ignoreCase = true)) {
                            result.add(items)
                        }
                    }
                    if (result.isNotEmpty()) {
                        required = result[0].isNeedTax
                    }
                }
            }
            return required
        }

    /**
     * Reads only shippingFee and totalMoney. Callers must update those fields before calling this.
     */
    private fun updateTotals() {
        val totalFeeTV = findTextView(R.id.cart_total_fee)
        totalFeeTV.text = "+ " + context?.formatUsdPrice(shippingFee)
        val totalTV = findTextView(R.id.cart_order_total)
        totalTV.text = context?.formatUsdPrice(totalMoney)
    }

    /**
     * Binds the invoice views that initInvoiceViews found, so it must run after that method. For a
     * new order before payment, the section opens InvoiceCustomSelectorFragment with request code
     * 2035. For a history order or in payment mode, it is read-only and the invoice is rebuilt
     * from invoiceType and the bundle's tax fields.
     */
    private fun setupInvoiceSection() {
        val invoice = this.customInvoice
        if (invoice != null) {
            bindInvoice(invoice)
        }
        if (!isOrderFromHistory() && this.mode != 3) {
            invoiceSection.showItem()
            invoiceSection.setOnClickListener {
                // The dialog receives the current invoice, the total, the tax requirement and the
                // prior agreement, so it can start where the user left off.
                val fragment = InvoiceCustomSelectorFragment(this@CartPlaceOrderFragment.customInvoice, this@CartPlaceOrderFragment.getTotalMoney(), this@CartPlaceOrderFragment.isTaxRequired, this@CartPlaceOrderFragment.customInvoiceAgreed)
                fragment.setTargetFragment(this@CartPlaceOrderFragment, 2035)
                fragment.showDialogSafely(fragmentManager, InvoiceCustomSelectorFragment::class.java.name)
            }
        } else {
            invoiceSection.hideItem()
            invoiceSection.setOnClickListener { }
            val bundle = orderBundle
            if (bundle != null) {
                // For example, invoiceType 200 with invoiceAmount 35.0 builds the text "Declare
                // US$: 35.0" and carries the amount as the string "35.0".
                when (invoiceType) {
                    100 -> this.customInvoice = TiyCustomInvoice("100%(full) order value", 100, bundle.taxNum, bundle.taxCompany)
                    200 -> this.customInvoice = TiyCustomInvoice("Declare US$: $invoiceAmount", 200, bundle.taxNum, bundle.taxCompany, this.invoiceAmount.toString())
                    300 -> this.customInvoice = TiyCustomInvoice("By our experience, 10~30% of real value", 300, bundle.taxNum, bundle.taxCompany)
                    else -> invoiceLayout.visibility = View.GONE
                }
            }
            bindInvoice(this.customInvoice)
        }
        if (this.customInvoice == null) {
            invoiceSection.deselect()
            currentCustomInvoiceLayout.visibility = View.GONE
        } else {
            invoiceLayout.visibility = View.VISIBLE
            currentCustomInvoiceLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Resets totalMoney to the subtotal before updateShippingSection adds the bound rule's fee
     * back in. When the section is selectable, tapping it opens ShippingWaysDialogFragment with
     * request code 2034. Otherwise loadShippingRule picks the fixed rule first.
     */
    private fun setupShippingSection() {
        val bundle = orderBundle
        if (bundle != null) {
            totalMoney = bundle.subTotal
        }
        if (!isOrderFromHistory() && mode != 3) {
            shippingSection.showItem()
            shippingSection.setOnClickListener {
                val fragment = ShippingWaysDialogFragment(this@CartPlaceOrderFragment.shippingRules, this@CartPlaceOrderFragment.selectedRuleIndex)
                fragment.setTargetFragment(this@CartPlaceOrderFragment, 2034)
                fragment.showDialogSafely(fragmentManager, ShippingWaysDialogFragment::class.java.name)
            }
        } else {
            shippingSection.hideItem()
            shippingSection.setOnClickListener { }
            loadShippingRule()
        }
        updateShippingSection()
    }

    /**
     * Checks whether the order weight fits the shipping info's range, where a maxWeight of -1
     * means no upper bound. For example, subWeight 1500 matches minWeight 500 with maxWeight -1,
     * but not maxWeight 1000. With no bundle, every shipping info matches.
     */
    private fun isShippingInfoMatch(shippingInfo: TiyShippingInfoV38): Boolean {
        val bundle = orderBundle ?: return true
        return (bundle.subWeight <= shippingInfo.maxWeight || -1 == shippingInfo.maxWeight) && bundle.subWeight >= shippingInfo.minWeight
    }

    /**
     * Only called from the read-only branch of setupShippingSection. In payment mode for a new
     * order, it reuses the single rule left in shippingRules by applyShippingOptions. For a
     * history order, it builds a rule from the address's first shipping info and the fee and pay
     * amount from the queried order.
     */
    private fun loadShippingRule() {
        if (!isOrderFromHistory() && mode == 3) {
            if (shippingRules.isNotEmpty()) {
                selectedRule = shippingRules[0]
            }
            return
        }
        val address = userAddress
        if (address != null && address.shippingInfosV38.isNotEmpty()) {
            val v38 = address.shippingInfosV38[0]
            selectedRule = PostageRule()
            fillRuleInfo(selectedRule, v38)
            selectedRule?.itemShippingFee = shippingFeeAmount
            selectedRule?.itemShippingTotalPayMoney = orderPayActual
        }
    }

    /**
     * Rebuilds both rule lists from the current address and order weight. Only shipping infos in
     * the weight range that have postage rules contribute a rule, and only when
     * getAvailableShippingInfos returns one. The fees and totals are filled in by
     * PostageRuleHolder.applyToRules.
     */
    private fun computeShippingRules() {
        availableRules.clear()
        shippingRules.clear()
        val address = userAddress
        if (address != null) {
            for (shippingInfo in address.shippingInfosV38) {
                if (isShippingInfoMatch(shippingInfo) && shippingInfo.postageRules != null) {
                    val bundle = orderBundle
                    if (bundle != null) {
                        val availableRule = shippingInfo.getAvailableShippingInfos(bundle.subWeight)
                        if (availableRule != null) {
                            fillRuleInfo(availableRule, shippingInfo)
                            availableRules.add(availableRule)
                        }
                    }
                }
            }
            // Both lists were cleared above. shippingRules holds the copy with fees computed that
            // the shipping dialog indexes with selectedRuleIndex.
            val sortedRules = PostageRuleHolder.applyToRules(this.orderBundle, availableRules)
            shippingRules.addAll(sortedRules)
        }
    }

    /**
     * Copies the display and id fields from the shipping info onto the rule, using empty strings
     * for nulls. A rule whose name ends up empty is later shown through the order-detail shipping
     * layout rather than the section.
     */
    private fun fillRuleInfo(rule: PostageRule?, shippingInfo: TiyShippingInfoV38?) {
        rule?.name = shippingInfo?.name ?: ""
        rule?.country = shippingInfo?.country ?: ""
        rule?.shippingInfoId = shippingInfo?.shippingInfoId ?: ""
        rule?.service = shippingInfo?.service ?: ""
    }

    /**
     * The add link pushes AddressModifyFragment with addressSelectRequestCode, and
     * onFragmentResult then advances to step two when shipping validates.
     */
    private fun initShippingAddress() {
        val addText = findTextView(R.id.cart_address_add)
        addText.setCompoundDrawables(createIcon(Ionicons.Icon.ion_android_add, 10, getFragmentColor(R.color.y_text_normal)), null, null, null)
        addText.compoundDrawablePadding = dpToPx(16F)
        addText.setOnClickAvoidRepeat {
            startForResult(AddressModifyFragment.newAddInstance(), addressSelectRequestCode)
        }
        updateShippingAddress()
    }

    /**
     * Finds the shipping views and then sets up the section only when validateShipping passes.
     * When validation fails, the section keeps whatever state it had.
     */
    private fun initOrderDetailShipping() {
        shippingSection = findView(R.id.cart_placrorder_inner_shipping_section) as CartSectionItemView
        shippingSection.setTranslatedName("Shipping Method")
        shippingSection.setArrowDrawable()
        currentShippingLayout = findView(R.id.cart_placrorder_inner_shipping_current) as ShippingItemView
        orderDetailShippingLayout = findView(R.id.order_detail_shipping_layout) as LinearLayout
        val shippingMethodView = findView(R.id.order_detail_shipping_method) as MoTitleTextView
        orderDetailShippingDesc = findView(R.id.order_detail_shipping_desc) as TextView
        if (validateShipping()) {
            setupShippingSection()
        }
    }

    /**
     * New orders always start at the address step. Step two opens only when an address exists and
     * shipping validates. History orders then go straight to payment.
     */
    private fun showCheckoutSteps() {
        setupStepOne()
        if (userAddress != null && validateShipping()) {
            setupStepTwo()
        }
        if (isOrderFromHistory()) {
            skipToThree()
        }
    }

    /**
     * History orders pass without recomputing. Otherwise the rules are rebuilt and a closable
     * dialog explains the failure. An address with no shipping infos reports the weight message,
     * and an empty rule list reports the not-in-service message, which wins when both apply.
     */
    private fun validateShipping(): Boolean {
        if (isOrderFromHistory()) {
            return true
        }
        computeShippingRules()
        var result: String
        var isEnable: Boolean
        if (userAddress?.shippingInfosV38.isNullOrEmpty()) {
            result = getStringById(R.string.order_exceeds_weight)
            isEnable = false
        } else {
            result = ""
            isEnable = true
        }
        if (shippingRules.isEmpty()) {
            result = getStringById(R.string.order_not_in_service_tip)
            isEnable = false
        }
        if (result.isNotEmpty()) {
            showCloseDialog(result)
        }
        return isEnable
    }

    private fun isOrderFromHistory(): Boolean {
        return orderBundle?.isFromOrderHistory ?: false
    }

    /**
     * Reveals the options step and binds its sections in order. Shipping must be set up before the
     * invoice, because InvoiceCustomSelectorFragment reads the total money that
     * setupShippingSection sets. The click handler checks shipping, then invoice, then shortage
     * handling, and reports the first one that is still unselected.
     */
    private fun setupStepTwo() {
        this.mode = 2
        this.isNewOrder = true
        findView<View>(R.id.cart_placeorder_step2_parent).visibility = View.VISIBLE
        (findView(R.id.checkout_remark_infos) as MoTitleTextView).hide()
        val button = findButton(R.id.cart_step2_next)
        button.text = getStringById(R.string.y_place_order)
        updateShippingAddress()
        initOrderDetailShipping()
        initInvoiceViews()
        initDealWithShortage()
        initOrderTotal()
        ViewVisibility.from(context).show(button)
        setCheckoutInfo()
        button.setOnClickListener {
            if (shippingSection.updateState()) {
                if (invoiceSection.updateState()) {
                    if (dealShortageSection.updateState()) {
                        placeOrderStep2()
                    } else {
                        showTranslatedToast("Select Deal With Shortage")
                    }
                } else {
                    showTranslatedToast("Select Customs Declaration")
                }
            } else {
                showTranslatedToast("Select Shipping Method")
            }
        }
    }

    private fun setCheckoutInfo() {}

    /**
     * The two choices carry types 100 and 200, which refreshDealShortage binds and placeOrderStep2
     * sends. Tapping the section opens DealShortageDialogFragment with request code 2036.
     */
    private fun initDealWithShortage() {
        val dealShortageWays = ArrayList<TiyDealWithShortageWay>()
        dealShortageWays.add(TiyDealWithShortageWay("Send in stock products directly and add credit to your account for out of stock items.", 100))
        dealShortageWays.add(TiyDealWithShortageWay("Inform you the shortage detail, wait for your decision (This option may cause 2 days delay in delivery).", 200))

        this.shortageLayout = findView(R.id.cart_placeorder_dealshortage_layout) as LinearLayout
        this.dealShortageSection = findView(R.id.cart_placrorder_inner_dealshortage_section) as CartSectionItemView
        this.dealShortageSection.setTranslatedName(getStringById(R.string.order_place_order_dealshortage))
        this.dealShortageSection.setArrowDrawable()
        this.currentDealShortLayout = findView(R.id.cart_placrorder_inner_dealshortage_current) as DealShortageItemView

        dealShortageSection.showItem()
        this.dealShortageSection.setOnGroupClickAvoidRepeat {
            val dealWithShortageDialog = DealShortageDialogFragment(dealShortageWays, this@CartPlaceOrderFragment.dealShortageIndex)
            dealWithShortageDialog.setTargetFragment(this@CartPlaceOrderFragment, 2036)
            dealWithShortageDialog.showDialogSafely(fragmentManager, DealShortageDialogFragment::class.java.name)
        }
        refreshDealShortage()
    }

    /**
     * Must run before setupInvoiceSection or bindInvoice touch the lateinit invoice views, because
     * both read them unconditionally.
     */
    private fun initInvoiceViews() {
        this.invoiceLayout = findView(R.id.cart_placeorder_inner_invoice_layout) as LinearLayout
        this.currentCustomInvoiceLayout = findView(R.id.cart_placrorder_inner_custom_invoice_current) as LinearLayout
        this.taxNumberMo = findView(R.id.cart_placrorder_inner_taxnum) as MoTitleTextView
        this.businessNameMo = findView(R.id.cart_placrorder_inner_business_name) as MoTitleTextView
        this.currentInvoiceMo = findView(R.id.cart_placrorder_inner_current_invoice_desc) as MoTitleTextView
        this.invoiceSection = findView(R.id.cart_placrorder_inner_invoice_section) as CartSectionItemView
        this.invoiceSection.setTranslatedName(getStringById(R.string.order_invoice_value_desc))
        this.invoiceSection.setArrowDrawable()
        setupInvoiceSection()
    }

    /**
     * Shows the item subtotal without shipping. The grand total is written separately by
     * updateTotals.
     */
    private fun initOrderTotal() {
        val totalText = findTextView(R.id.cart_item_total)
        totalText.text = orderBundle?.let { context?.formatUsdPrice(it.subTotal) }
        findButton(R.id.cart_step2_next).setOnClickAvoidRepeat {
            placeOrderStep2()
        }
    }

    /**
     * When isTokenPeriodInvalid returns true, this returns without sending and passes the same
     * call to it as the retry. Before building the request, it refreshes the bundle and address.
     * Missing choices fall back to invoice type 300, shortage type 200 and empty tax fields. The
     * response is handled in onPlaceOrderStep2Result.
     */
    private fun placeOrderStep2() {
        if (isTokenPeriodInvalid { placeOrderStep2() }) {
            return
        }
        showDefaultProgress()
        setupDataOnResume()
        val invoice = this.customInvoice
        val taxNumber: String
        val businessName: String
        if (invoice != null) {
            taxNumber = invoice.taxNumber
            businessName = invoice.businessName
        } else {
            taxNumber = ""
            businessName = ""
        }
        val request = OrderSubmitRequest()
        request.setShippingInfo(
                orderBundle?.orderId ?: "", shippingFee,
                orderBundle?.subTotal ?: 0.0, totalMoney, userAddress?.addressId ?: "",
                getRemark(), shippingInfoId ?: "", postageRuleId ?: "",
                customInvoice?.type ?: 300, invoiceAmount,
                taxNumber, businessName, dealShortageWay?.type ?: 200)
        activity?.let { hostActivity ->
            WebOrderFacade.placeOrderStep2(hostActivity, request) { response ->
                onPlaceOrderStep2Result(response)
            }
        }
    }

    /**
     * Sends the payment nonce or PayPal id for the order, and only when a bank card is set.
     * needProcess is false for the card path, because payWithCard already shows a progress dialog.
     * On pay status 100 it records through PrefExtra whether the order came from history and opens
     * the success screen. Status 101 reports a timeout.
     */
    private fun placeOrderStep3(payNonce: String, cardNumber: String, needProcess: Boolean) {
        if (isTokenPeriodInvalid { placeOrderStep3(payNonce, cardNumber, needProcess) }) {
            return
        }
        if (needProcess) {
            showDefaultProgress()
        }
        setupDataOnResume()
        val request = OrderSubmitRequest()
        val card = this.bankCard
        if (card != null) {
            request.setPayInfo(payNonce, orderBundle?.orderId ?: "", payWay, totalMoney,
                    orderBundle?.totalMoneyWithShipping ?: 0.0, cardNumber, card)
            context?.let {
                WebOrderFacade.placeOrderStep3(it, request, object : ResultCallback<PlaceOrderResponse> {
                    override fun onResult(response: PlaceOrderResponse) {
                        // The callback can arrive after the fragment is detached. Returning early
                        // skips every view and dialog call.
                        if (!isAttached()) {
                            return
                        }
                        if (response.success) {
                            val payStatus = response.payStatus
                            if (payStatus == 100) {
                                if (orDefault(orderBundle?.isFromOrderHistory, false)) {
                                    OrderListFragment.setNeedRefresh(true)
                                    LiveBus.post("ORDER_LIST_REFRESH", true)
                                    context?.let { ctx -> PrefExtra.setOrderPlaceSuccess(ctx, true) }
                                } else {
                                    context?.let { ctx -> PrefExtra.setOrderPlaceSuccess(ctx, false) }
                                }
                                start(CartPlaceOrderSuccessFragment())
                                dismissProgress()
                            } else if (payStatus == 101) {
                                dismissProgress()
                                showCloseDialog(getStringById(R.string.time_out))
                            }
                        } else {
                            dismissProgress()
                            // Error 642 marks the payment as failed, so enterCheckout routes to
                            // CartPlaceOrderSuccessFragment on the next press. The server message is
                            // translated before it is shown.
                            if (response.errorCode == 642) {
                                setPaymentFailed(true)
                                stateChanged(response.errorMessage)
                            } else {
                                checkErrorResponse(response)
                            }
                        }
                        submitting = false
                    }
                })
            }
        }
    }

    /**
     * Reloads an order reopened from history and copies its address, invoice data, paid amount,
     * shipping fee, tax fields, shortage type and remark into the fragment and bundle before
     * rebuilding the steps. If the server returns no order, nothing further happens.
     */
    private fun queryOrderInfoById() {
        if (isTokenPeriodInvalid { queryOrderInfoById() }) {
            return
        }
        val bundle = orderBundle
        if (bundle != null) {
            val orderQuery = OrderQuery()
            orderQuery.setOrderId(bundle.orderId)
            showProgressDialog(false)
            context?.let {
                WebOrderFacade.queryOrderById(it, orderQuery, object : ResultCallback<TiyOrderQuery> {
                    override fun onResult(response: TiyOrderQuery) {
                        dismissProgress()
                        if (response.success) {
                            val order = response.tiyOrder
                            if (order != null) {
                                userAddress = order.address
                                invoiceAmount = order.logisticsInvoiceAmount.toDouble()
                                setInvoiceType(order.logisticsInvoiceType)
                                setOrderPayActual(order.orderPayActual)
                                setShippingFeeAmount(order.orderShippingFee)
                                val currentBundle = orderBundle
                                if (currentBundle != null) {
                                    currentBundle.enablePaypalAddress = order.enablePaypalAddress
                                    currentBundle.taxNum = order.taxNumber
                                    currentBundle.taxCompany = order.businessName
                                    currentBundle.dealWithShortage = order.shorageHandlerType
                                    currentBundle.extraInfo = order.extraInfo
                                }
                                showCheckoutSteps()
                            }
                        } else {
                            checkErrorResponse(response)
                        }
                    }
                })
            }
        }
    }

    /**
     * History orders return the stored remark from the bundle. New orders read the remark input,
     * which is sent as-is with step two.
     */
    private fun getRemark(): String {
        if (isOrderFromHistory()) {
            val bundle = orderBundle ?: return ""
            return bundle.extraInfo
        }
        return (findView(R.id.checkout_remark) as TiyEditText).text.toString()
    }

    /**
     * Shows the settlement note only for a current currency other than USD. When the currency
     * cache has no current value, the note keeps its layout visibility.
     */
    private fun setupStepOne() {
        this.mode = 1
        this.isNewOrder = true
        findView<View>(R.id.cart_address_parents).visibility = View.VISIBLE
        val desc = findView(R.id.f_cart_settle_desc) as TextView
        val current: KCurrency? = CurrencyCache().current
        if (current != null) {
            if (current.rateName == "USD") {
                desc.visibility = View.GONE
            } else {
                desc.visibility = View.VISIBLE
                TranslationCaches.getDefaultCache().translateView(desc, getStringById(R.string.order_settled_money))
            }
        }
        initShippingAddress()
    }

    /**
     * Builds the payment inputs. The CVC is limited to four characters and checked for non-empty
     * input and by CvvValidator, and the postal code takes digits only. initBankCard runs last
     * because it sets the visibility of both fields.
     */
    private fun initCardFields() {
        initPayMethod()
        cvcET = findView(R.id.checkout_card_cvc) as TiyEditText
        cvcET.filters = arrayOf(InputFilter.LengthFilter(4))
        checkPostalCodeET = findView(R.id.checkout_card_postal_code) as TiyEditText

        cvcET.addValidator(NonEmptyValidator(context))
        cvcET.addValidator(CvvValidator(getStringById(R.string.order_invalid_card)))

        checkPostalCodeET.addValidator(NonEmptyValidator(context))
        checkPostalCodeET.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        initBankCard()
    }

    /**
     * Refreshes the read-only sections for payment mode and then rebuilds the remark and shortage
     * summary. skipToThree calls it after initCardFields.
     */
    private fun getSelectedBankCardState() {
        updateShippingAddress()
        setupShippingSection()
        setupInvoiceSection()
        refreshDealShortage()
        refreshRemark()
    }

    /**
     * Used after the address changes outside the address step. It refreshes every section against
     * the new address and then redraws the totals.
     */
    private fun refreshAllSections() {
        updateShippingAddress()
        setupShippingSection()
        setupInvoiceSection()
        refreshDealShortage()
        updateTotals()
    }

    /**
     * A null card leaves the current views unchanged, so cancelling the card picker keeps the
     * previous card on screen.
     */
    private fun setBankCard(card: BankCard?) {
        this.bankCard = card
        if (card != null) {
            this.bankcardSection.visibility = View.VISIBLE
            this.newBankCardAddBtn.visibility = View.GONE
            this.cvcET.visibility = View.VISIBLE
            this.checkPostalCodeET.visibility = View.VISIBLE
            this.bankcardSection.bindBankCard(card)
        }
    }

    /**
     * With no cached card, it hides the CVC, postal code and card section and shows the translated
     * add button. Otherwise it binds the first cached card. Tapping the card opens the card list
     * in pick mode.
     */
    private fun initBankCard() {
        this.bankCard = findDefaultBankCard()
        this.bankcardSection = findView(R.id.cart_bank_card_section_view) as BankCardSectionView
        this.newBankCardAddBtn = findView(R.id.cart_bank_card_add) as TextView
        if (this.bankCard == null) {
            this.cvcET.visibility = View.GONE
            this.bankcardSection.visibility = View.GONE
            this.newBankCardAddBtn.visibility = View.VISIBLE
            TranslationCaches.getSmallCache().translateView(this.newBankCardAddBtn, getStringById(R.string.user_add_new_bankcard_btn))
            this.checkPostalCodeET.visibility = View.GONE
        } else {
            this.cvcET.visibility = View.VISIBLE
            this.checkPostalCodeET.visibility = View.VISIBLE
            this.bankcardSection.visibility = View.VISIBLE
            this.newBankCardAddBtn.visibility = View.GONE
            val card = bankCard
            if (card != null) {
                this.bankcardSection.bindBankCard(card)
            }
        }
        this.newBankCardAddBtn.setOnClickAvoidRepeat {
            startForResult(BankCardModifyFragment.newAddInstance(), bankCardEditRequestCode)
        }
        bankcardSection.setOnGroupClickAvoidRepeat {
            openBankCardList()
        }
    }

    /**
     * Selects card payment by checking the card radio and unchecking PayPal, showing the card
     * fields and the checkout button, and setting payWay to Stripe.
     */
    private fun selectCardPayment() {
        this.cardImgViewRadio.isChecked = true
        this.paypalImgViewRadio.isChecked = false
        this.paymentParent.visibility = View.VISIBLE
        findButton(R.id.cart_step2_next).visibility = View.VISIBLE
        paypalImgViewRadio.isSelected = false
        paypalImgViewRadio.isChecked = false
        val i = this.paymentHeight
        if (i != 0) {
            ObjectAnimator.ofInt(HeightAnimWrapper(paymentParent), "height", i).start()
        }
        this.payWay = TiyOrder.OrderPayWay.OrderPayWayStripe
    }

    /**
     * Hides the card fields so only PayPal's browser flow is used, and sets payWay to PayPal.
     */
    private fun selectPaypalPayment() {
        paypalImgViewRadio.isChecked = true
        cardImgViewRadio.isChecked = false
        paymentParent.visibility = View.GONE
        this.payWay = TiyOrder.OrderPayWay.OrderPayWayPapal
    }

    /**
     * Loads the card logos with Glide and defaults to PayPal with the card panel hidden. When
     * isPayLaterAllowed holds, the card option is removed so PayPal is the only choice. The radios
     * and their parent rows share the same two select handlers.
     */
    private fun initPayMethod() {
        paymentParent = findView<View>(R.id.checkout_payment_parent)
        val imageView = findView(R.id.place_order_pay_card_imageview) as ImageView
        Glide.with(this).load(R.mipmap.pay_cards).into(imageView)
        cardImgRadioParent = findView(R.id.checkout_pay_card_radio_layout) as LinearLayout
        paypalImgRadioParent = findView(R.id.checkout_pay_paypal_radio_layout) as LinearLayout
        cardImgViewRadio = findView(R.id.checkout_pay_card_radio) as AppCompatRadioButton
        paypalImgViewRadio = findView(R.id.checkout_pay_paypal_radio) as AppCompatRadioButton
        cardImgViewRadio.isChecked = false
        paypalImgViewRadio.isChecked = true
        paymentParent.visibility = View.GONE
        context?.let {
            tintFragmentDrawable(ContextCompat.getDrawable(it, R.mipmap.icon_paypal), getFragmentColor(R.color.y_text_desc))
        }
        if (isPayLaterAllowed()) {
            ViewVisibility.from(context).hide(cardImgRadioParent, paymentParent)
            this.paypalImgViewRadio.isChecked = true
            this.cardImgViewRadio.isChecked = false
        }
        this.cardImgViewRadio.setOnClickAvoidRepeat {
            selectCardPayment()
        }
        this.paypalImgViewRadio.setOnClickAvoidRepeat {
            selectPaypalPayment()
        }
        this.cardImgRadioParent.setOnGroupClickAvoidRepeat {
            selectCardPayment()
        }
        this.paypalImgRadioParent.setOnGroupClickAvoidRepeat {
            selectPaypalPayment()
        }
    }

    /**
     * Toggles between the add link and the filled address card. A phone code is prefixed with "+",
     * so code "1" and number "5550100" display as "+1 5550100". In read-only mode the arrow
     * becomes invisible and tapping the address does nothing.
     */
    private fun updateShippingAddress() {
        val addressAdd = findTextView(R.id.cart_address_add)
        val addressNameText = findTextView(R.id.cart_address_name)
        val addressPhoneText = findTextView(R.id.cart_address_phone)
        val addressText = findTextView(R.id.cart_address)
        val addressAdded = findView<View>(R.id.cart_step1_address)
        val address = userAddress
        if (address == null) {
            val visibility = ViewVisibility.from(context)
            visibility.hide(addressAdded)
            visibility.show(addressAdd)
        } else {
            val visibility = ViewVisibility.from(context)
            visibility.show(addressAdded)
            visibility.hide(addressAdd)
            addressNameText.text = TiyUtils.normalizeAndCapitalize(address.userFullName)
            if (TextUtils.isEmpty(address.countryPhoneCode)) {
                addressPhoneText.text = address.userPhoneNumber
            } else {
                val builder = StringBuilder()
                builder.append('+')
                builder.append(address.countryPhoneCode)
                builder.append(' ')
                builder.append(address.userPhoneNumber)
                addressPhoneText.text = builder.toString()
            }
            addressText.text = address.toAddressString()
        }
        val indicator = findView(R.id.cart_address_view_more) as ImageView
        indicator.setImageDrawable(arrowDrawable)
        if (isReadOnly()) {
            ViewVisibility.from(context).setInvisible(indicator)
            addressAdded.setOnClickAvoidRepeat { }
        } else {
            ViewVisibility.from(context).show(indicator)
            addressAdded.setOnClickAvoidRepeat {
                openAddressList()
            }
        }
    }

    /**
     * Payment mode and history orders cannot change address, shipping or shortage choices.
     */
    private fun isReadOnly(): Boolean {
        return mode == 3 || isOrderFromHistory()
    }

    private fun openAddressList() {
        TEventCart.checkout_address_more.commit(activity)
        val addressListFragment = AddressListFragment()
        addressListFragment.selectMode = true
        startForResult(addressListFragment, this.addressAddRequestCode)
    }

    private fun showPaymentError() {
        showCloseDialog(getStringById(R.string.order_payment_not_gothrough))
    }

    // Card payment is offered only while the total stays below the configured limit.
    private fun isPayLaterAllowed(): Boolean {
        // The stored limit defaults to -1, which never matches. With a limit of 500 and a total of
        // 600 this returns true, so initPayMethod hides the card option.
        val limit = (StoreHolder.instance().get(AppKeys.disableStripeLimit, -1) as Number).toInt().toDouble()
        return limit != -1.0 && limit <= totalMoney
    }

    /**
     * Copies the bound rule into the fee, ids and total, then redraws the totals. A rule with no
     * name is the history case: the selectable section is hidden and the order-detail layout shows
     * the rule's service text when it has one. Without a rule, the section is deselected and the
     * current-rule row hidden.
     */
    private fun updateShippingSection() {
        val rule = selectedRule
        if (rule != null) {
            currentShippingLayout.bind(rule, false)
            currentShippingLayout.visibility = View.VISIBLE
            shippingSection.visibility = View.VISIBLE
            shippingFee = rule.itemShippingFee
            shippingInfoId = rule.shippingInfoId
            postageRuleId = rule.postageRuleId
            totalMoney = rule.itemShippingTotalPayMoney
            shippingSection.select()
            if (rule.name.isNullOrEmpty()) {
                currentShippingLayout.visibility = View.GONE
                shippingSection.select()
                shippingSection.visibility = View.GONE
                orderDetailShippingLayout?.visibility = View.VISIBLE
                if (rule.service.isNotEmpty()) {
                    orderDetailShippingDesc?.visibility = View.VISIBLE
                    orderDetailShippingDesc?.text = rule.service
                } else {
                    orderDetailShippingDesc?.visibility = View.GONE
                }
            }
        }
        updateTotals()
        if (selectedRule == null) {
            shippingSection.deselect()
            currentShippingLayout.visibility = View.GONE
        }
    }

    /**
     * Binds the chosen shortage way when one exists. In read-only mode it hides the whole shortage
     * block, because the summary from refreshRemark shows that choice instead.
     */
    private fun refreshDealShortage() {
        val way = dealShortageWay
        if (way != null) {
            currentDealShortLayout.bindWay(way, false)
        }
        currentDealShortLayout.nameTV.typeface = context?.getFontTypeface(R.font.font_regular_2)

        shortageLayout.visibility = View.VISIBLE
        if (dealShortageWay == null) {
            dealShortageSection.deselect()
            currentDealShortLayout.visibility = View.GONE
        } else {
            currentDealShortLayout.visibility = View.VISIBLE
        }
        if (isReadOnly()) {
            dealShortageSection.visibility = View.GONE
            currentDealShortLayout.visibility = View.GONE
            shortageLayout.visibility = View.GONE
        }
    }

    /**
     * Writes the fixed text for type 100 or 200 into the checkout summary, hides the editable
     * remark inputs and shows the summary block. Any other type, including null, hides both the
     * summary and the remark parents.
     */
    private fun showDealShortageInfo(type: Int?) {
        when (type) {
            100 -> {
                dealWithShortageWayView.setTitle(getStringById(R.string.order_place_order_dealshortage) + ":")
                dealWithShortageWayView.setContent("Send in stock products directly and add credit to your account for out of stock items.")
                dealWithShortageWayView.show()
            }
            200 -> {
                dealWithShortageWayView.setTitle(getStringById(R.string.order_place_order_dealshortage) + ":")
                dealWithShortageWayView.setContent("Inform you the shortage detail, wait for your decision (This option may cause 2 days delay in delivery).")
                dealWithShortageWayView.show()
            }
            else -> dealWithShortageWayView.hide()
        }
        val visibility = ViewVisibility.from(context)
        if (type != 100 && type != 200) {
            visibility.hide(extraParentView)
            visibility.hide(checkoutInfoParents)
        } else {
            visibility.show(extraParentView)
            visibility.hide(extraInputParents)
            visibility.show(checkoutInfoParents)
        }
    }

    /**
     * Finds the summary views before showDealShortageInfo uses them, so it must run before that
     * method. A non-empty trimmed remark gets the optional-remark title unless it already begins
     * with one of the three labels followed by ":". In that case the title is left blank so the
     * label is not repeated.
     */
    private fun refreshRemark() {
        this.extraParentView = findView(R.id.cart_step2_remark_parents) as LinearLayout
        this.extraInputParents = findView(R.id.cart_step2_remark_inputs) as LinearLayout
        checkoutInfoParents = findView(R.id.cart_step2_checkout_infos_parent) as LinearLayout
        dealWithShortageWayView = findView(R.id.checkout_info_deal_shortage) as MoTitleTextView
        if (isOrderFromHistory()) {
            val bundle = orderBundle
            if (bundle != null) {
                showDealShortageInfo(bundle.dealWithShortage)
            }
        } else {
            showDealShortageInfo(dealShortageWay?.type)
        }
        val remarkParents = findView(R.id.checkout_remark_infos) as MoTitleTextView
        val remarkTrim = getRemark().trim()
        if (remarkTrim.isNotEmpty()) {
            remarkParents.visibility = View.VISIBLE
            val visibility = ViewVisibility.from(context)
            visibility.show(extraParentView)
            visibility.hide(extraInputParents)
            if (!remarkTrim.startsWith(getStringById(R.string.cart_optional_tax_no) + ":")
                    && !remarkTrim.startsWith(getStringById(R.string.cart_optional_tax_company) + ":")
                    && !remarkTrim.startsWith(getStringById(R.string.cart_optional_h) + ":")) {
                remarkParents.setTitle(getStringById(R.string.cart_optional_h) + ":")
                remarkParents.setContent(remarkTrim)
                remarkParents.show()
            } else {
                remarkParents.setTitle("")
                remarkParents.setContent(remarkTrim)
                remarkParents.show()
            }
        }
    }

    /**
     * Shows the tax number and business name rows only when they are non-empty. A type-200 invoice
     * shows its declared amount, and any other invoice shows its description. A null invoice shows
     * an empty description row.
     */
    private fun bindInvoice(customInvoice: TiyCustomInvoice?) {
        if (!TextUtils.isEmpty(customInvoice?.taxNumber)) {
            taxNumberMo.setTitle(getStringById(R.string.cart_optional_tax_no) + ":", false)
            taxNumberMo.setContent(customInvoice?.taxNumber, false)
            taxNumberMo.show()
        } else {
            taxNumberMo.hide()
        }
        if (!TextUtils.isEmpty(customInvoice?.businessName)) {
            businessNameMo.setTitle(getStringById(R.string.cart_optional_tax_company) + ":", false)
            businessNameMo.setContent(customInvoice?.businessName, false)
            businessNameMo.show()
        } else {
            businessNameMo.hide()
        }
        if (customInvoice != null && customInvoice.type == 200) {
            currentInvoiceMo.setTitle("Declare US$:")
            currentInvoiceMo.setContent(customInvoice.invoiceAmount.toString())
            currentInvoiceMo.show()
        } else {
            currentInvoiceMo.setTitle("")
            currentInvoiceMo.setContent(customInvoice?.desc)
            currentInvoiceMo.show()
        }
    }

    private fun openBankCardList() {
        val myCardFragment = BankCardListFragment()
        myCardFragment.pickMode = true
        startForResult(myCardFragment, bankCardAddRequestCode)
    }

    /**
     * Clears the chosen rule after an address change, so shippingFee returns to 0, totalMoney to
     * the subtotal and the selection index to -1.
     */
    private fun resetShipping() {
        selectedRule = null
        shippingFee = 0.0
        val bundle = orderBundle
        if (bundle != null) {
            totalMoney = bundle.subTotal
        }
        selectedRuleIndex = -1
    }

    /**
     * Called after step two succeeds. It locks the submitted rule by making it the only entry at
     * index 0, so loadShippingRule in payment mode picks it back up.
     */
    private fun applyShippingOptions() {
        shippingSection.hideItem()
        invoiceSection.hideItem()
        val rule = selectedRule
        if (rule != null) {
            shippingRules.clear()
            shippingRules.add(rule)
            selectedRuleIndex = 0
        }
    }

    /**
     * Requires a bank card and valid CVC and postal code inputs. The Stripe token is created
     * asynchronously, and on success the card number is stored and step three runs with the token
     * id. Only an AuthenticationException thrown synchronously by createCardToken is caught here.
     * Asynchronous failures go to onError.
     */
    fun payWithCard() {
        if (this.bankCard == null) {
            showTranslatedToast(getStringById(R.string.user_hint_bankcard_add))
            return
        }
        showProgressDialog(false)
        if (validateEditTexts(this.cvcET, this.checkPostalCodeET)) {
            try {
                val cardParams = buildCardParams()
                StripeHolder.createCardToken(
                        requireContext(), cardParams,
                        object : ApiResultCallback<Token> {
                            override fun onSuccess(result: Token) {
                                if (context != null) {
                                    val card = bankCard
                                    if (card != null) {
                                        ServiceLocator.getUserManager().setCardNo(orDefault(card.cardNumber, ""))
                                        placeOrderStep3(result.id,
                                                orDefault(card.cardNumber, ""), false)
                                    }
                                }
                            }

                            override fun onError(e: Exception) {
                                dismissProgress()
                                showPaymentError()
                            }
                        })
            } catch (e: AuthenticationException) {
                dismissProgress()
                showPaymentError()
                TEventCart.checkout_stripe_error.addParam(
                        "StripePayFailed", e.message).commit(activity)
                e.printStackTrace()
            }
        } else {
            dismissProgress()
        }
    }

    /**
     * Strips spaces from the card number and "/" from the valid period. The period needs at least
     * four characters once the slash is removed: "12/25" becomes "1225", so the month is 12 and
     * the year 25. Without a period, the month and year stay 0.
     */
    fun buildCardParams(): CardParams {
        val cardNumber = bankCard?.cardNumber?.replace(" ", "", true)
        val cvc = cvcET.text.toString().trim()
        val validPeriod = bankCard?.cardValidPeriod?.replace("/", "")
        var month = 0
        var year = 0
        if (validPeriod != null) {
            month = ("" + validPeriod[0] + validPeriod[1]).toInt()
            year = ("" + validPeriod[2] + validPeriod[3]).toInt()
        }
        val postalCode = checkPostalCodeET.text.toString().trim()
        return CardParams(cardNumber ?: "", month, year, cvc, "", Address.Builder().setPostalCode(postalCode).build())
    }

    /**
     * Sends a cancel only when the bundle has a non-empty order id. The response is ignored.
     */
    fun cancelOrder() {
        val orderId = orDefault(orderBundle?.orderId, "")
        if (orderId.isNotEmpty()) {
            val orderOperationRequest = OrderStatusRequest()
            orderOperationRequest.setOrderId(orderId)
            context?.let {
                WebOrderFacade.cancelOrder(it, orderOperationRequest) { }
            }
        }
    }

    /**
     * Fills in missing state without overwriting what is already set. The bundle comes from
     * PrefExtra, and a new order gets the default address. The arrow icon is rebuilt on every
     * call.
     */
    fun setupDataOnResume() {
        if (this.orderBundle == null) {
            orderBundle = context?.let { PrefExtra.getOrderPlaceOrder(it) }
        }
        if (this.userAddress == null && !isOrderFromHistory()) {
            userAddress = findDefaultAddress()
        }
        arrowDrawable = createActionIcon(context, Ionicons.Icon.ion_ios_arrow_right, 12, ColorUtils.getColor(R.color.y_icon_lighter))
    }

    override fun onResume() {
        super.onResume()
        setupDataOnResume()
    }

    /**
     * For an order from history, queryOrderInfoById drives the steps once the server answers. For
     * a new order, the steps are built from the current fields.
     */
    fun restartCheckout() {
        if (isOrderFromHistory()) {
            queryOrderInfoById()
        } else {
            showCheckoutSteps()
        }
    }

    /**
     * The payment method is chosen from payWay, which the radios set.
     */
    private fun enterCheckout() {
        if (this.paymentFailed) {
            startWithPop(CartPlaceOrderSuccessFragment())
            return
        }
        if (payWay == TiyOrder.OrderPayWay.OrderPayWayStripe) {
            payWithCard()
        } else {
            payWithPaypal()
        }
    }

    /**
     * Updates the PayPal amount on the server to totalMoney, then opens the returned approval URL
     * in BrowserActivity. The progress dialog is dismissed after either outcome.
     */
    private fun payWithPaypal() {
        val request = OrderPayActualRequest(orderBundle?.orderId ?: "", totalMoney)
        showDefaultProgress()
        context?.let {
            WebOrderFacade.updatePaypalAmount(it, request, object : ResultCallback<ApproveUrlResponse> {
                override fun onResult(response: ApproveUrlResponse) {
                    if (response.success) {
                        startActivityForResult(
                                BrowserActivity.newIntent(
                                        this@CartPlaceOrderFragment.activity,
                                        "PayPal", response.approveUrl), 9527)
                    } else {
                        checkErrorResponse(response)
                    }
                    dismissProgress()
                }
            })
        }
    }

    /**
     * Carries one order's data between screens and is stored by PrefExtra, which is why it
     * implements Serializable. orderId is lateinit, so a bundle built with the no-argument
     * constructor must set it before it is read.
     */
    class OrderBundle() : Serializable {
        var enablePaypalAddress: Boolean = false
        var dealWithShortage: Int = 0
        var extraInfo: String = ""
        var taxNum: String = ""
        var taxCompany: String = ""
        lateinit var orderId: String
        var subTotal: Double = 0.0
        var subWeight: Int = 0
        var totalMoneyWithShipping: Double = 0.0
        var mAddress: UserAddress? = null
        var shippingFee: Double = 0.0
        var isFromOrderHistory: Boolean = false

        constructor(isFromOrderHistory: Boolean, orderId: String, subTotal: Double, subWeight: Int,
                    totalMoneyWithShipping: Double, enablePaypalAddress: Boolean) : this() {
            this.orderId = orderId
            this.subTotal = subTotal
            this.subWeight = subWeight
            this.totalMoneyWithShipping = totalMoneyWithShipping
            this.isFromOrderHistory = isFromOrderHistory
            this.enablePaypalAddress = enablePaypalAddress
        }

        constructor(isFromOrderHistory: Boolean, orderId: String, subTotal: Double, subWeight: Int,
                    totalMoneyWithShipping: Double, address: UserAddress?, shippingFee: Double,
                    extraInfo: String, taxNum: String, taxCompany: String, dealWithShortage: Int) : this() {
            this.orderId = orderId
            this.subTotal = subTotal
            this.subWeight = subWeight
            this.totalMoneyWithShipping = totalMoneyWithShipping
            this.mAddress = address
            this.shippingFee = shippingFee
            this.extraInfo = extraInfo
            this.isFromOrderHistory = isFromOrderHistory
            this.taxNum = taxNum
            this.taxCompany = taxCompany
            this.dealWithShortage = dealWithShortage
        }
    }

    override fun onNavigationClick() {
        cancelAction()
    }

    /**
     * Returns true so back never pops directly. The confirm dialog in cancelAction decides.
     */
    override fun onBackPressedSupport(): Boolean {
        cancelAction()
        return true
    }

    /**
     * Confirmation pops the screen with RESULT_OK in both modes. Only a new order, before payment
     * mode, is also cancelled on the server.
     */
    fun cancelAction() {
        showPositiveTextDialog(if (this.isNewOrder) getStringById(R.string.order_details_hint_cancel_order) else getStringById(R.string.order_pay_later),
                getStringById(R.string.y_ok)) { dialog ->
            dialog.dismiss()
            if (isNewOrder) {
                cancelOrder()
            }
            activity?.setResult(Activity.RESULT_OK)
            popBackStackOrFinish()
        }
    }

    /**
     * Translates the server message before showing it in a closable dialog.
     */
    fun stateChanged(errorMsg: String) {
        TranslationCaches.getSmallCache().translateText(errorMsg) { translated ->
            showCloseDialog(translated)
        }
    }

    /**
     * Starts the whole flow: loadAddresses(false) refreshes the cached addresses and then calls
     * restartCheckout.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        rootView = (inflater.inflate(R.layout.f_cart_placeorder, null))
        val string = resources.getString(R.string.order_ordering)
        super.initToolBarWithTitle(string, true)
        loadAddresses(false)
        return rootView
    }

    /**
     * Refreshes the cached addresses from the server. With reselect false it restarts the
     * checkout. With reselect true it replaces userAddress with the fresh copy that has the same
     * id. In the address step it only redraws, and otherwise it recomputes the rules and resets
     * the chosen shipping. A null address uses "..." as its id and matches nothing.
     */
    private fun loadAddresses(reselect: Boolean) {
        showProgressDialog(false)
        context?.let {
            CardApi.queryAddressList(it, object : ResultCallback<AddressListResponse> {
                override fun onResult(response: AddressListResponse) {
                    dismissProgress()
                    if (!isAttached()) {
                        return
                    }
                    if (response.success) {
                        ServiceLocator.getUserManager().setAddresses(response.userAddressList)
                        if (reselect) {
                            for (address in response.userAddressList) {
                                if (address.addressId == orDefault(userAddress?.addressId, "...")) {
                                    userAddress = address
                                    if (mode == 1) {
                                        updateShippingAddress()
                                        continue
                                    }
                                    computeShippingRules()
                                    resetShipping()
                                    setupShippingSection()
                                }
                            }
                        } else {
                            setupDataOnResume()
                            restartCheckout()
                        }
                    } else {
                        checkErrorResponse(response)
                    }
                }
            })
        }
    }

    /**
     * Switches to payment mode and marks the order as no longer new. The next-button becomes the
     * checkout button, the card fields are built and the read-only sections are refreshed. The
     * post to the handler waits for layout and then scrolls to the bottom, since 130 is
     * View.FOCUS_DOWN.
     */
    private fun skipToThree() {
        mode = 3
        isNewOrder = false
        val paymentPannel = findView<View>(R.id.cart_step3_pay)
        val sendOrderBtn = findButton(R.id.cart_step2_next)
        sendOrderBtn.text = getStringById(R.string.y_check_out)
        sendOrderBtn.setOnClickAvoidRepeat {
            enterCheckout()
        }
        ViewVisibility.from(context).show(paymentPannel)
        initCardFields()
        getSelectedBankCardState()
        super.postHandler {
            (findView(R.id.cart_placeorder_scrollview) as NestedScrollView).fullScroll(130)
        }
    }

    override fun registerEventObservers() {
        super.registerEventObservers()
        // Receives the result from the PayPal browser flow. A success value of "1" opens the
        // success screen, and anything else shows the error message.
        LiveBus.observe(this, TiyPaypalResult::class.java) { result ->
            if (result.success == "1") {
                start(CartPlaceOrderSuccessFragment())
            } else {
                showCloseDialog(result.errorMessage)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reads the PayPal SDK confirmation's "response" object and sends step three with its id
        // only when the state is "approved". A JSON parse failure shows the payment error, a
        // cancel shows a toast and result code 2 shows the payment error.
        if (requestCode == paypalRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                val confirmation = data?.getParcelableExtra<PaymentConfirmation>("com.paypal.android.sdk.paymentConfirmation")
                if (confirmation != null) {
                    try {
                        val jsonObject = confirmation.toJSONObject().getJSONObject("response")
                        val state = jsonObject.getString("state")
                        val id = jsonObject.getString("id")
                        if (state == "approved") {
                            placeOrderStep3(id, "", true)
                        }
                    } catch (e: JSONException) {
                        showPaymentError()
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                dismissProgress()
                showTranslatedLongToast(getStringById(R.string.order_payment_cancel))
            } else if (resultCode == 2) {
                dismissProgress()
                showPaymentError()
            }
        } else if (requestCode == 2034) {
            if (resultCode == Activity.RESULT_OK) {
                applyShippingResult(data)
                needTax = true
            }
        } else if (requestCode == 2035) {
            if (resultCode == Activity.RESULT_OK) {
                applyCustomInvoice(data)
            }
        } else if (requestCode == 2036 && resultCode == Activity.RESULT_OK) {
            applyDealShortage(data)
        }
    }

    /**
     * A result code of 0 means the pushed screen returned nothing, and the current state is kept.
     * The two address codes read the selected address from PrefExtra. If shipping fails to
     * validate after adding an address, step two and its button are hidden. Both card codes take
     * the selected card from PrefExtra.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (resultCode == 0) {
            return
        }
        setupDataOnResume()
        if (requestCode == this.addressSelectRequestCode) {
            this.userAddress = context?.let { PrefExtra.getSelectAddress(it) }
            if (validateShipping()) {
                setupStepTwo()
            }
        } else if (requestCode == this.addressAddRequestCode) {
            this.userAddress = context?.let { PrefExtra.getSelectAddress(it) }
            updateShippingAddress()
            if (validateShipping()) {
                findView<View>(R.id.cart_placeorder_step2_parent).visibility = View.VISIBLE
                findButton(R.id.cart_step2_next).visibility = View.VISIBLE
                resetShipping()
                if (this.mode == 1) {
                    setupStepTwo()
                } else {
                    refreshAllSections()
                }
            } else {
                findView<View>(R.id.cart_placeorder_step2_parent).visibility = View.GONE
                findButton(R.id.cart_step2_next).visibility = View.GONE
            }
        } else if (requestCode == this.addressEditRequestCode) {
            if (data?.getBoolean("isNeedReload", false) == true) {
                this.userAddress = context?.let { PrefExtra.getSelectAddress(it) }
            }
            updateShippingAddress()
        } else if (requestCode == this.bankCardAddRequestCode || requestCode == this.bankCardEditRequestCode) {
            setBankCard(context?.let { PrefExtra.getSelectBankCard(it) })
        }
    }

    /**
     * The intent must carry the "CLICK_CUSTOM_INVOICE" extra, or the cast throws. The declared
     * amount is updated only for type 200, so other types keep the previous invoiceAmount.
     */
    fun applyCustomInvoice(intent: Intent?) {
        val clickCustomInvoice = intent?.getSerializableExtra("CLICK_CUSTOM_INVOICE") as TiyCustomInvoice
        this.customInvoiceAgreed = intent!!.getBooleanExtra("TO_CHOOSE_CUSTOM_AGREED", false)
        this.customInvoice = clickCustomInvoice
        this.currentCustomInvoiceLayout.visibility = View.VISIBLE
        bindInvoice(customInvoice)
        if (clickCustomInvoice.type == 200) {
            this.invoiceAmount = clickCustomInvoice.invoiceAmount.toDouble()
        }
        invoiceSection.select()
    }

    /**
     * The intent must carry the "CLICK_DEAL_SHORTAGE" extra. Its position defaults to -1 when
     * missing.
     */
    fun applyDealShortage(intent: Intent?) {
        val dealWithShortageWay = intent?.getSerializableExtra("CLICK_DEAL_SHORTAGE") as TiyDealWithShortageWay
        this.dealShortageIndex = intent!!.getIntExtra("CLICK_DEAL_SHORTAGE_POSITION", -1)
        this.dealShortageWay = dealWithShortageWay
        currentDealShortLayout.visibility = View.VISIBLE
        currentDealShortLayout.bindWay(dealWithShortageWay, false)
        dealShortageSection.select()
    }

    /**
     * Reads the chosen index and rule from the shipping dialog, then rebinds the section so the
     * fee and total follow the new rule.
     */
    fun applyShippingResult(intent: Intent?) {
        selectedRuleIndex = intent?.getIntExtra("CLICK_POSTAGERULE_POSITION", -1) as Int
        selectedRule = intent.getSerializableExtra("CLICK_POSTAGERULE") as PostageRule
        updateShippingSection()
    }

    /**
     * 下单第二步的请求结果，按返回码分别处理
     */
    private fun onPlaceOrderStep2Result(response: PlaceOrderResponse) {
        // When isAttached() is false, return before dismissing progress, so no dialog or cart change
        // happens.
        if (!isAttached()) {
            return
        }
        // Status 101 shows a timeout message. Status 102 offers to reload the addresses, and 103
        // reports a missing address. Status 104 shows the server message and disables the
        // next-button for the rest of the screen's life. Other statuses do nothing.
        dismissProgress()
        if (response.success) {
            when (response.statusCode) {
                100 -> {
                    // On 100 the selection and badge are cleared and the chosen shipping is fixed
                    // before moving to payment: the chosen rule becomes the only rule at index 0,
                    // which loadShippingRule picks back up as selectedRule in mode 3.
                    ServiceLocator.getServiceI().clearCart()
                    (activity as? IndexActivity)?.refreshCartBadge()
                    applyShippingOptions()
                    skipToThree()
                }
                101 -> showCloseDialog(getStringById(R.string.time_out))
                // On 102 cancel does nothing; "Update" dismisses the dialog and reloads the
                // addresses with loadAddresses(true).
                102 -> createFragmentDialog(msg = getStringById(R.string.order_shipping_cost_change),
                        positiveText = getStringById(R.string.order_update), positive = {
                    it.dismiss()
                    loadAddresses(true)
                })?.show()
                103 -> showCloseDialog(getStringById(R.string.order_no_address), getStringById(R.string.y_ok))
                104 -> {
                    showCloseDialog(response.errorMessage, getStringById(R.string.y_ok))
                    findButton(R.id.cart_step2_next).isEnabled = false
                }
                else -> {
                }
            }
        } else {
            checkErrorResponse(response)
        }
    }

    /**
     * 订单状态变化：提示信息，确认后刷新订单列表并关闭页面
     */
    private fun onStateChanged(message: String?) {
        // A null message shows nothing. Once OK is pressed, the dialog asks the order detail and
        // order list screens to refresh and then closes this screen, and it cannot be cancelled
        // any other way.
        message?.let {
            val stateDialog = createFragmentDialog("", it, getStringById(R.string.y_ok),
                    positive = { dialog ->
                        dialog.dismiss()
                        OrderDetailFragment.setRefresh(true)
                        OrderListFragment.setNeedRefresh(true)
                        popBackStackOrFinish()
                    })
            stateDialog?.setCancelable(false)
            stateDialog?.show()
        }
    }
}
