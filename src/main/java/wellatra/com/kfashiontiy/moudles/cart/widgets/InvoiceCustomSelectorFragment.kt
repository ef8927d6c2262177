/*
 * Shows a dialog for choosing one of three customs invoice value options, entering a tax number, a
 * business name and, for the custom option, a declared amount, and hands the chosen invoice to the
 * target fragment. onCreateView fills the option list first, then initViews wires the close
 * button, the agreement box and the detail link, calls initInputs, then initItemViews, and finally
 * hooks up confirm. selectedIndex is the shared state: row clicks set it, and updateRadioStates
 * syncs the radio buttons and swaps invoice for the matching option object. onOptionsConfirm
 * checks inputs according to taxInfoRequired, writes the entered values onto that object and
 * passes it back through onActivityResult with request code 2035.
 */
package wellatra.com.kfashiontiy.moudles.cart.widgets

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import com.ixlenor.falibrary.anim.MoAnimator
import com.ixlenor.falibrary.apks.AppSettings
import com.ixlenor.falibrary.entry.others.TiyCustomInvoice
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showToastResource
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.extra.validateEditTexts
import wellatra.com.kfashiontiy.moudles.base.BaseDialogFragment
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.TiyEditInputFilter
import wellatra.com.kfashiontiy.widgets.edittext.NonEmptyValidator
import wellatra.com.kfashiontiy.widgets.edittext.TiyEditText
import wellatra.com.kfashiontiy.widgets.edittext.ValidatorBinder

/**
 * invoice seeds the starting selection and field values, maxValue caps the custom amount through
 * the input filter, and agreed is shown on the agreement box only when invoice is non-null.
 */
class InvoiceCustomSelectorFragment(

    private var invoice: TiyCustomInvoice? = null,

    private val maxValue: Double = 0.0,
    val taxInfoRequired:Boolean = true,
    var agreed:Boolean = false
):BaseDialogFragment() {

    /**
     * Holds exactly three options once initOptions runs; positions 0, 1 and 2 carry types 100, 200
     * and 300, matching selectedIndex.
     */
    private val invoiceOptions:MutableList<TiyCustomInvoice> = mutableListOf()
    private lateinit var totalCustomView: CustomInvoiceItemView
    private lateinit var customInvoiceView: CustomInvoiceItemView
    private lateinit var customByPlatformView: CustomInvoiceItemView
    private lateinit var taxNumberEditText: TiyEditText
    private lateinit var businessNameEditText: TiyEditText
    private lateinit var customValueEditText: TiyEditText
    private lateinit var agreeCheckButton: AppCompatCheckBox

    /**
     * -1 means no option picked yet, which confirm rejects in both branches.
     */
    private var selectedIndex = -1

    /**
     * With taxInfoRequired the checks run in order: agreement box checked (otherwise it bounces
     * and nothing else is checked), tax number non-empty, then an option picked; without it only
     * the option pick is checked.
     */
    private fun onOptionsConfirm() {
        val taxNum = taxNumberEditText.text.toString().trim()
        val businessName = businessNameEditText.text.toString().trim()

        if (taxInfoRequired) {
            if (!agreeCheckButton.isChecked){
                MoAnimator.with(context,agreeCheckButton).apply {
                    bounce()
                    start()
                }
                return
            }
            // Relies on the NonEmptyValidator bound to this field at the end of initInputs.
            if (!validateEditTexts(taxNumberEditText)) return

            if (selectedIndex == -1) {
                showTranslatedToast("Select Invoice Value")
                return
            }
        }else{
            if (selectedIndex == -1){
                showTranslatedToast("Select Invoice Value")
                return
            }
        }

        // Only the custom option reads the amount field; for example input "50" sets desc to
        // "Declare US$: 50" and invoiceAmount to "50".
        if (selectedIndex == 1){
            if (!validateEditTexts(customValueEditText)) return

            val inputValue = customValueEditText.text.toString().trim()
            if (inputValue.isNotEmpty()){
                invoice?.desc = "Declare US$: $inputValue"
                invoice?.invoiceAmount = inputValue
            }


        }

        // At this point invoice is the shared option object from invoiceOptions, so these writes
        // change that list entry; they are made even when tax info is not required.
        invoice?.apply {
            taxNumber = taxNum
            this.businessName = businessName
        }

        // 返回结果逻辑
        if (targetFragment != null) {
            // The result is delivered by calling the target's onActivityResult directly; with no
            // target fragment nothing is sent and the dialog stays open.
            val intent = Intent().apply {
                putExtra("CLICK_CUSTOM_INVOICE", invoice)
                putExtra("TO_CHOOSE_CUSTOM_AGREED", true)
            }

            targetFragment?.onActivityResult(2035, Activity.RESULT_OK, intent)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Must run before initItemViews, because updateRadioStates replaces invoice with a bare option
     * object, and the tax number, business name and amount are read from the original invoice
     * here.
     */
    private fun initInputs() {

        taxNumberEditText = mContentView.findViewById(R.id.custom_invoice_taxnum)
        businessNameEditText = mContentView.findViewById(R.id.custom_invoice_business_name)
        businessNameEditText.setFloatingLabelAlwaysShown(true)

        // 初始化自定义发票金额输入框
        customValueEditText = mContentView.findViewById(R.id.cart_placeorder_item_custom_invoice_input)
        customValueEditText.setFloatingLabelAlwaysShown(true)

        // The filter compares typed input against maxValue and shows the error toast when it is
        // exceeded; the empty-input callback does nothing.
        val filterArray = arrayOf(

            TiyEditInputFilter(maxValue,showError = {
                showToastResource(R.string.order_enter_invoice_value_error)
            }, showNull = {
            })
        )
        customValueEditText.filters = filterArray

        // 从 invoice 恢复数据
        invoice?.let {
            taxNumberEditText.setText(it.taxNumber)
            businessNameEditText.setText(it.businessName)
            // Only type 200 (the custom option) has a stored amount to restore.
            if (it.type == 200){
                customValueEditText.setText(it.invoiceAmount.toString())
            }

            // This also overrides the false set in initViews, so the box reflects agreed.
            agreeCheckButton.isChecked = agreed
        }

        // 定义需要翻译的字符串
        val taxHintText = getStringById(R.string.custom_invoice_tax_need_hint)
        val taxDesText = getStringById(R.string.custom_invoice_tax_des)
        val customValueDesText = getStringById(R.string.order_enter_invoice_value)

        // 批量翻译并更新所有相关 UI
        TranslationCaches.smallCache.translateList(listOf(taxHintText, taxDesText,customValueDesText)) {

            // 每个 TiyEditText 的 hint 设置
            taxNumberEditText.run {
                setFloatingLabelText(if (taxInfoRequired) it[taxHintText] + " *" else it[taxHintText])
                setFloatingLabelAlwaysShown(true)
                setHelperTextColor(getFragmentColor(R.color.y_text_desc))
                setHelperTextAlwaysShown(true)
                setHelperText(it[taxDesText])
            }

            customValueEditText.setFloatingLabelText(it[customValueDesText])
        }


        // Business name gets no validator, so it may be left empty.
        ValidatorBinder.addValidator(NonEmptyValidator(context),taxNumberEditText,customValueEditText)
    }

    /**
     * Selects the row matching the incoming invoice type, binds each row to its option, and lets
     * both the row and its radio button set selectedIndex.
     */
    private fun initItemViews() {

        val title = mContentView.findViewById<TextView>(R.id.invoice_value_text)
        TranslationCaches.smallCache.translateViewWithDefaults(title, getStringById(R.string.custom_invoice_amount_title))

        totalCustomView = mContentView.findViewById(R.id.cart_place_order_custom_invoice_total)
        customInvoiceView = mContentView.findViewById(R.id.cart_place_order_custom_invoice_custom)
        customByPlatformView = mContentView.findViewById(R.id.cart_place_order_custom_invoice_platform)

        // 根据当前 invoice 初始化选中项
        invoice?.let {
            // A type outside 100, 200 and 300 leaves selectedIndex unchanged.
            when (it.type) {
                100 -> selectedIndex = 0
                200 -> selectedIndex = 1
                300 -> selectedIndex = 2
            }
            updateRadioStates()
        }

        // Depends on initOptions having put three entries in the list.
        totalCustomView.bindInvoice(invoiceOptions[0])
        customInvoiceView.bindInvoice(invoiceOptions[1])
        customByPlatformView.bindInvoice(invoiceOptions[2])


        val regionView = totalCustomView
        regionView.radioButton.setOnClickAvoidRepeat {
            selectedIndex = 0
            updateRadioStates()
        }
        regionView.setOnClickAvoidRepeat {
            selectedIndex = 0
            updateRadioStates()
        }


        val countries = customInvoiceView
        countries.radioButton.setOnClickAvoidRepeat {
            selectedIndex = 1
            updateRadioStates()
        }
        countries.setOnClickAvoidRepeat {
            selectedIndex = 1
            updateRadioStates()
        }


        val districts = customByPlatformView
        districts.radioButton.setOnClickAvoidRepeat {
            selectedIndex = 2
            updateRadioStates()
        }
        districts.setOnClickAvoidRepeat {
            selectedIndex = 2
            updateRadioStates()
        }
    }

    /**
     * The agreement box and detail link only appear when tax info is required.
     */
    private fun setSectionVisibility(vararg view: View) {
        for (vi in view) {
            vi.visibility = if (taxInfoRequired) View.VISIBLE else View.GONE
        }

    }

    fun initOptions() {
        // Clearing first keeps the list at three entries if this is called again.
        invoiceOptions.clear()
        invoiceOptions.add(TiyCustomInvoice("100%(full) order value", 100))
        invoiceOptions.add(TiyCustomInvoice("Declare custom value for me on the Commercial Invoice", 200))
        invoiceOptions.add(TiyCustomInvoice("By our experience, 10~30% of real value", 300))
    }


    fun initViews(){
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)

        val close = mContentView.findViewById<ImageView>(R.id.cart_place_order_invoice_dialog_close)
        activity?.let {
            close.setImageDrawable(it.createIconDrawable(Ionicons.Icon.ion_android_close, 12, ContextCompat.getColor(it,R.color.y_icon_lighter)))
        }

        close.setOnClickListener {
            dismiss()
        }

        agreeCheckButton = mContentView.findViewById(R.id.cart_placeorder_item_custom_invoice_radio)
        // Reset here, then set from agreed in initInputs when an invoice was passed in.
        agreeCheckButton.isChecked = false
        TranslationCaches.largeCache.translateViewWithDefaults(agreeCheckButton, getStringById(R.string.custom_invoice_title_des))

        val moreDetailText = mContentView.findViewById<TextView>(R.id.more_invoice_detail)
        TranslationCaches.largeCache.translateViewWithDefaults(moreDetailText, getStringById(R.string.more_invoice_detail_des))
        moreDetailText.setOnClickAvoidRepeat {
            context?.let {
                it.startActivity(BrowserActivity.Companion.newIntent(context, "Duties and Taxes", AppSettings.accessor.shopDetailPage.dutiesAndTaxes))
            }
        }

        // Toggles agreed and forces the box to match, so the box state always mirrors agreed.
        agreeCheckButton.setOnClickListener {
            agreed = !agreed
            agreeCheckButton.isChecked = agreed
        }

        setSectionVisibility(agreeCheckButton,moreDetailText)
        initInputs()
        initItemViews()

        val confirm = mContentView.findViewById<View>(R.id.custom_invoice_complete)
        confirm.setOnClickAvoidRepeat {
            onOptionsConfirm()
        }
    }

    /**
     * Exactly one radio button ends up checked; invoice then points at the option object for
     * selectedIndex, which must be 0, 1 or 2 here.
     */
    fun updateRadioStates() {
        totalCustomView.radioButton.isChecked = selectedIndex == 0
        customInvoiceView.radioButton.isChecked = selectedIndex == 1
        customByPlatformView.radioButton.isChecked = selectedIndex == 2

        invoice = invoiceOptions[selectedIndex]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent, so layout params from the root element of the layout are not
        // applied.
        mContentView = inflater.inflate(R.layout.cart_placeorder_inner_custom_invoice,null)
        initOptions()
        initViews()
        return mContentView
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
