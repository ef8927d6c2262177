/*
 * Shows a form for creating a shipping address or editing one loaded from preferences, and saves
 * it through the card API. onCreateView runs loadData, which builds the open-country list and
 * reads the address under edit, and then initViews, which binds the fields and fills them from
 * that address or from a default country. Region and phone-code pickers are dialog fragments that
 * report back through onActivityResult, which updates the fields and selectedCountry. Saving runs
 * validateEditTexts, then submitAddress, then fillAddressFromFields and an add or update call,
 * then saveAddress. saveAddress either changes an order's address or pops with a reload flag.
 */
package wellatra.com.kfashiontiy.moudles.user.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.ixlenor.falibrary.entry.others.TiyCity
import com.ixlenor.falibrary.entry.others.TiyCountry
import com.ixlenor.falibrary.entry.others.TiyState
import com.ixlenor.falibrary.entry.region.TiyRegion
import com.ixlenor.falibrary.entry.user.UserAddress
import com.ixlenor.falibrary.utils.UuidUtils
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.api.WebOrderFacade
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.order2.ErrorCodeResponse
import com.ixlenor.falibrary.web.order2.OrderAddressRequest
import com.ixlenor.falibrary.web.parse.request.AddressRequest
import com.ixlenor.falibrary.web.parse.request.ShippingInfosRequest
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import app.session.ServiceLocator
import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.orDefault
import wellatra.com.kfashiontiy.extra.showDialogSafely
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.validateEditTexts
import wellatra.com.kfashiontiy.extra.showCloseDialog
import wellatra.com.kfashiontiy.extra.showNegativeTextDialog
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.CountryUtils
import wellatra.com.kfashiontiy.utils.TiyUtils
import wellatra.com.kfashiontiy.widgets.edittext.InnerIconMaterialEditText
import wellatra.com.kfashiontiy.widgets.edittext.NonEmptyValidator
import wellatra.com.kfashiontiy.widgets.edittext.TiyEditText
import wellatra.com.kfashiontiy.widgets.edittext.ValidatorBinder
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import java.util.Collections

//添加/编辑地址
class AddressModifyFragment : BaseFragment() {
    /**
     * Views are bound in initInputs, so none of these fields may be read before initViews has run.
     */
    lateinit var fullNameET: TiyEditText
    lateinit var streetET: TiyEditText
    lateinit var unitET: TiyEditText
    lateinit var countryET: InnerIconMaterialEditText
    lateinit var stateET: InnerIconMaterialEditText
    lateinit var cityET: InnerIconMaterialEditText
    lateinit var zipcodeET: TiyEditText
    lateinit var phoneET: TiyEditText
    lateinit var cellPhoneCodeET: InnerIconMaterialEditText
    lateinit var defaultCheckbox: AppCompatCheckBox

    /**
     * The address being edited, or null when none was stored; fillForm only runs when it is
     * non-null.
     */
    private var   selectedAddress: UserAddress? = null
    private var   isNewAddress: Boolean = false
    /**
     * When true, the country field ignores clicks and has no arrow icon, and a successful save
     * also moves an order to this address.
     */
    var   isFromOrder: Boolean = false
    /**
     * Source of countryName and countryCode on save; it is set by fillDefaultCountry, fillForm or
     * the region picker, and a null value leaves the address's country unchanged.
     */
    private var  selectedCountry: TiyCountry? = null
    private lateinit var   countryList: List<TiyCountry>
    private lateinit var   countryFilterList: MutableList<TiyCountry>


    //数据加载
    fun loadData() {
        // Only countries with isOpened == 1 are kept, sorted by CountryNameComparator;
        // defaultCountry searches this list.
        countryList = ServiceLocator.configCache.countries
                .filter { it.isOpened == 1 }
                .sortedWith(CountryNameComparator)

        countryFilterList = ArrayList()
        val regionList: MutableList<TiyRegion> = ArrayList()
        // countryFilterList starts as a separate copy of countryList, so changing one list does
        // not change the other.
        countryFilterList.addAll(countryList)


        if (!isNewAddress) {
            // In edit mode the address comes from preferences; with no context it stays null and
            // the form is left empty.
            selectedAddress = if (context != null) PrefExtra.getAddressModify(context!!) else null
        }
    }

    //初始化输入
    fun initInputs() {
        defaultCheckbox = findView(R.id.address_default) as AppCompatCheckBox
        fullNameET = findView(R.id.address_fullname) as TiyEditText
        streetET = findView(R.id.address_street) as TiyEditText
        unitET = findView(R.id.address_unit) as TiyEditText
        countryET = findView(R.id.address_country) as InnerIconMaterialEditText
        stateET = findView(R.id.address_state) as InnerIconMaterialEditText
        cityET = findView(R.id.address_city) as InnerIconMaterialEditText
        zipcodeET = findView(R.id.address_zipcode) as TiyEditText
        cellPhoneCodeET = findView(R.id.address_cell_phone_code) as InnerIconMaterialEditText
        phoneET = findView(R.id.address_phone) as TiyEditText

        TranslationCaches.getSmallCache().translateText(getStringById(R.string.hint_enter_city)) { translatedText -> onFirstHintTranslated(translatedText) }
        TranslationCaches.getSmallCache().translateText(getStringById(R.string.hint_enter_city)) { translatedText -> onSecondHintTranslated(translatedText) }


        // Every bound field except unit gets a non-empty validator, so unit is the only optional
        // field.
        ValidatorBinder.addValidator(NonEmptyValidator(context), fullNameET, streetET, countryET, stateET, cityET, zipcodeET, phoneET, cellPhoneCodeET)

        if (!isFromOrder) {
            countryET.setIcons(null, createIcon(Ionicons.Icon.ion_arrow_down_b, 10, getFragmentColor(R.color.y_text_desc))?.toBitmap())
        }
        stateET.setIcons(null, createIcon(Ionicons.Icon.ion_arrow_down_b, 10, getFragmentColor(R.color.y_text_desc))?.toBitmap())
        // Editing fills from the stored address; a new address gets only the default country and
        // phone code.
        if (selectedAddress != null) {
            fillForm()
        } else if (isNewAddress) {
            fillDefaultCountry()
        }

        countryET.setOnClickAvoidRepeat {
            if (!isFromOrder) {
                openRegionPicker(100)
            }
        }

        // The state field opens the picker at level 200 whether or not the address came from an
        // order.
        stateET.setOnClickAvoidRepeat { openRegionPicker(200) }
        setupPhoneCodePicker()

    }

    //-------------------------------------view-----------------------------------------------------

    //初始化布局
    fun initViews() {
        bindClickView(R.id.address_parent)
        initInputs()

        val loadingProgressBar = findView(R.id.loading_progress) as MaterialProgressBar
        findView<View>(R.id.address_save).setOnClickAvoidRepeat {
            // The cell-phone code field is not in this check, so a save can go ahead with that
            // field empty.
            if (validateEditTexts(fullNameET, streetET, countryET, stateET, cityET, zipcodeET, phoneET)) {
                submitAddress()
            }

        }
    }






    //头
    override fun onNavigationClick() {
        // Leaving through navigation reports RESULT_CANCELED with no data, so the caller does not
        // reload.
        setFragmentResult(Activity.RESULT_CANCELED, null)
        pop()
    }







    //新建地址时填入默认国家
    private fun fillDefaultCountry() {
        // New addresses always show the default checkbox; fillForm decides this separately when
        // editing.
        defaultCheckbox.visibility = View.VISIBLE

        // A country already chosen is not overwritten.
        if (selectedCountry == null) {
            selectedCountry = defaultCountry()
            if (selectedCountry != null) {
                countryET.setText(selectedCountry?.name, TextView.BufferType.NORMAL)
                // The code is shown with a "+" prefix, which fillAddressFromFields strips again on
                // save.
                cellPhoneCodeET.setText("+" + selectedCountry?.countryPhoneCode, TextView.BufferType.NORMAL)
            }
        }
    }

    /**
     * Expects the picker list in order country, state, optional city, and needs at least two
     * entries; a list with only a country would throw an index error.
     */
    private fun fillRegionResult(regionList: List<TiyRegion>) {
        countryET.setText(regionList[0].name)
        stateET.setText(regionList[1].name)
        if (regionList.size > 2) {
            cityET.setText(regionList[2].name)
        }

        // The first entry must be a TiyCountry or the cast throws.
        selectedCountry = regionList[0] as TiyCountry
    }

    private fun openRegionPicker(level: Int) {
        val frg = RegionSelectFragment()
        // Passes the current country code, or an empty string when none is chosen, so the picker
        // can open at that country.
        frg.setSelectedCountryCode(selectedCountry?.code.orEmpty())
        frg.setInitialLevel(level)
        // Request code 2021 is matched in onActivityResult, which hands the list to
        // fillRegionResult.
        frg.setTargetFragment(this, 2021)
        frg.showDialogSafely(fragmentManager, RegionSelectFragment::class.java.name)
    }

    private fun openCountryPicker() {
        val frg = RegionSelectFragment()
        // A country-only picker with the steps hidden; its result comes back under 20144 and only
        // changes the phone code.
        frg.setStepsHidden(true)
        frg.setTargetFragment(this, 20144)
        frg.showDialogSafely(fragmentManager, RegionSelectFragment::class.java.name)
    }

    private fun setupPhoneCodePicker() {
        cellPhoneCodeET.setIcons(createIcon(Ionicons.Icon.ion_arrow_down_b, 10, getFragmentColor(R.color.y_text_desc))?.toBitmap(), null)
        cellPhoneCodeET.drawablePadding = 15
        // The picker opens only after the translation callback returns non-null text; the
        // translated text itself is not used.
        cellPhoneCodeET.setOnClickListener { TranslationCaches.getSmallCache().translateText(getStringById(R.string.user_address_select_area_code)) { translatedText ->
            if (translatedText != null) {
                openCountryPicker()
            }
        }
        }
    }

    /**
     * Looks up the device country code and falls back to "US" when it is empty. It matches
     * case-insensitively against open countries only, so "us" finds "US", and it returns null if
     * that country is not open.
     */
    private fun defaultCountry(): TiyCountry? {
        var code: String? = CountryUtils.getCountryCode()
        if (TextUtils.isEmpty(code)) {
            code = "US"
        }
        return countryList
                .filter { it.code.equals(code!!, ignoreCase = true) }
                .firstOrNull()
    }


    fun onFirstHintTranslated(translatedText: String?) {

    }

    fun onSecondHintTranslated(translatedText: String?) {

    }

    //----------------------------------deal request-----------------------------------------------------
    fun saveAddress(selectedAddress: UserAddress?) {
        // A null address skips the local save and the preference update, but still reaches the
        // order or reload step below.
        if (selectedAddress != null) {
            ServiceLocator.getUserManager().saveAddress(selectedAddress)
            if (context != null) {
                PrefExtra.setSelectAddress(context!!, selectedAddress)
            }
        }
        //下单时修改订单地址
        if (isFromOrder) {
            // The order path returns here, so finishWithReload runs only if the order call replies
            // with code 100.
            sendAddressForOrder(selectedAddress)
            return
        }

        finishWithReload()
    }


    /**
     * addaddress-》地址列表刷新
     */
    fun finishWithReload() {
        // The caller reads "isNeedReload" from this result to refresh its address list.
        val bundle = Bundle()
        bundle.putBoolean("isNeedReload", true)
        setFragmentResult(Activity.RESULT_OK, bundle)
        pop()
    }

    /**
     * 修改订单的收货地址
     */
    fun sendAddressForOrder(addressModify: UserAddress?) {
        // Order id read from preferences, or an empty string when it is absent or there is no
        // context.
        val orderId = orDefault(if (context != null) PrefExtra.getOrderDetail(context!!) else null, "")
        showDefaultProgress()
        // The progress indicator is already shown when this returns without a request.
        if (null == addressModify || null == addressModify.addressId) return

        val request = OrderAddressRequest(orderId, addressModify.addressId!!)
        if (context != null) {
            WebOrderFacade.placeOrderModifyAddress(context!!, request, object : ResultCallback<ErrorCodeResponse> {
                override fun onResult(result: ErrorCodeResponse) {
                    // The reply can arrive after the fragment has left, so dialogs and pop are
                    // skipped once it is detached.
                    if (!this@AddressModifyFragment.isAttached()) {
                        return
                    }

                    if (result.isSuccess) {
                        // A successful reply is still split by errorCode: 100 finishes with
                        // reload, 101 shows a timeout dialog, 103 and 104 show the same no-address
                        // dialog, and any other code shows nothing.
                        when (result.errorCode) {
                            100 -> finishWithReload()//成功

                            101 //时间限制
                            -> showCloseDialog(getStringById(R.string.time_out))

                            103 //获取地址失败
                            -> showNegativeTextDialog(getStringById(R.string.order_no_address), getStringById(R.string.y_ok))

                            104 //提交地址失败
                            -> showNegativeTextDialog(getStringById(R.string.order_no_address), getStringById(R.string.y_ok))
                        }
                    } else {
                        checkErrorResponse(result)
                    }
                    dismissProgress()
                }
            })
        }
    }


    /**
     * 把输入框内容写入地址
     */
    fun fillAddressFromFields(modifyAddress: UserAddress?): UserAddress? {
        // Every write uses ?., so a null address passes through unchanged and null is returned.
        modifyAddress?.userFullName = fullNameET.text.toString()
        modifyAddress?.streetAddress = streetET.text.toString()
        modifyAddress?.unit = unitET.text.toString()
        modifyAddress?.cityName = cityET.text.toString()
        modifyAddress?.state = stateET.text.toString()
        modifyAddress?.postalCode = zipcodeET.text.toString()
        // The picker writes "+ 44", so removing "+" and trimming stores "44".
        modifyAddress?.countryPhoneCode = cellPhoneCodeET.text.toString().replace("+", "").trim()
        modifyAddress?.userPhoneNumber = phoneET.text.toString()
        val country = selectedCountry
        if (country != null) {
            modifyAddress?.countryName = country.name
            modifyAddress?.countryCode = country.code
        }
        // The checkbox is sent as isUpdateToDefault, whether or not it is visible.
        modifyAddress?.isUpdateToDefault = defaultCheckbox.isChecked
        return modifyAddress
    }


    /**
     * 新建地址/编辑
     */
    fun submitAddress() {
        // isTokenPeriodInvalid is given a lambda that calls submitAddress again; while it reports
        // true, nothing is sent.
        if (isTokenPeriodInvalid { submitAddress() }) {
            return
        }
        showDefaultProgress()
        // A new address gets a client-generated UUID as its id before the add call; an edit reuses
        // the stored address object.
        val selectedAddress = if (isNewAddress) UserAddress().apply {
             addressId = UuidUtils.generateUuid() } else selectedAddress
        val addressModify = fillAddressFromFields(selectedAddress)

        if (isNewAddress) {
            if (context != null) {
                // The add and update branches share the same callback body and differ only in the
                // CardApi method.
                CardApi.addShippingAddress(context!!, AddressRequest(addressModify), object : ResultCallback<ShippingInfosRequest> {
                    override fun onResult(result: ShippingInfosRequest) {
                        if (!this@AddressModifyFragment.isAttached()) {
                            return
                        }
                        if (result.isSuccess) {
                            showTranslatedToast(getStringById(R.string.y_save_success))
                            // The server's shipping info is copied onto the local address before
                            // it is saved and passed on.
                            addressModify?.shippingInfosV38 = result.shippingInfosV38
                            saveAddress(addressModify)
                        } else {
                            checkErrorResponse(result)
                        }
                        dismissProgress()
                    }
                })
            }
        } else {
            if (context != null) {
                CardApi.updateShippingAddress(context!!, AddressRequest(addressModify), object : ResultCallback<ShippingInfosRequest> {
                    override fun onResult(result: ShippingInfosRequest) {
                        if (!this@AddressModifyFragment.isAttached()) {
                            return
                        }
                        if (result.isSuccess) {
                            showTranslatedToast(getStringById(R.string.y_save_success))
                            addressModify?.shippingInfosV38 = result.shippingInfosV38
                            saveAddress(addressModify)
                        } else {
                            checkErrorResponse(result)
                        }
                        dismissProgress()
                    }
                })
            }
        }
    }

    /**
     * Returns the id of the address with the latest defaltTimeStamp, or an empty string when there
     * are no addresses. For example, timestamps 5 and 9 sort to 9 first.
     */
    private fun firstAddressId(): String {
        val addressList = ServiceLocator.getUserManager().getAddresses()
        if (addressList != null && !addressList.isEmpty()) {
            if (addressList.size > 1) {
                // Sorting is skipped for a single address, and the list from the user manager is
                // sorted in place.
                Collections.sort(addressList, DefaultTimeStampComparator())
            }
            return addressList[0].addressId
        }
        return ""
    }


    /**
     * 初始化地址状态/数据
     */
    private fun fillForm() {
        fullNameET.setText(TiyUtils.normalizeAndCapitalize(selectedAddress?.userFullName), TextView.BufferType.NORMAL)
        streetET.setText(selectedAddress?.streetAddress, TextView.BufferType.NORMAL)
        unitET.setText(selectedAddress?.unit, TextView.BufferType.NORMAL)
        if (context != null) {
            // selectedCountry is rebuilt from the stored country code, and countryET below shows
            // its name, not a stored name.
            selectedCountry = ServiceLocator.configCache.findCountry(selectedAddress?.countryCode)
        }
        stateET.setText(selectedAddress?.state, TextView.BufferType.NORMAL)
        cityET.setText(selectedAddress?.cityName, TextView.BufferType.NORMAL)
        zipcodeET.setText(selectedAddress?.postalCode, TextView.BufferType.NORMAL)
        phoneET.setText(selectedAddress?.userPhoneNumber, TextView.BufferType.NORMAL)

        // The box is checked only when this address matches firstAddressId, compared
        // case-insensitively.
        defaultCheckbox.isChecked = firstAddressId().equals(selectedAddress?.addressId, ignoreCase = true)
        // It is hidden when the user has at most one address, since that address is already the
        // first.
        defaultCheckbox.visibility = if (ServiceLocator.getUserManager().getAddresses().size > 1 || isNewAddress) View.VISIBLE else View.GONE
        countryET.setText(selectedCountry?.name, TextView.BufferType.NORMAL)
        // With a null address or code the field shows "+null".
        cellPhoneCodeET.setText("+" + selectedAddress?.countryPhoneCode, TextView.BufferType.NORMAL)
    }


    /**
     * Orders states by name with a case-sensitive compareTo; a null name throws.
     */
    private object StateNameComparator : Comparator<TiyState> {
        override fun compare(lhs: TiyState, rhs: TiyState): Int {
            return lhs.name!!.compareTo(rhs.name!!)
        }
    }

    private object CityNameComparator : Comparator<TiyCity> {
        override fun compare(lhs: TiyCity, rhs: TiyCity): Int {
            return lhs.name!!.compareTo(rhs.name!!)
        }
    }
    /**
     * Sorts the open-country list in loadData; names are compared case-sensitively, so "Zambia"
     * sorts before "albania".
     */
    private object CountryNameComparator : Comparator<TiyCountry> {
        override fun compare(lhs: TiyCountry, rhs: TiyCountry): Int {
            return lhs!!.name!!.compareTo(rhs!!.name!!)
        }
    }
    /**
     * Arguments are swapped in compareValues, so larger timestamps sort first and nulls sort last.
     */
    private class DefaultTimeStampComparator : Comparator<UserAddress> {
        override fun compare(lhs: UserAddress, rhs: UserAddress): Int {
            return compareValues(rhs.defaltTimeStamp, lhs.defaltTimeStamp)
        }
    }

    companion object {

        /**
         * Add mode: loadData skips the stored address, so the form starts with the default
         * country.
         */
        fun newAddInstance(): AddressModifyFragment {
            val frg = AddressModifyFragment()
            frg.isNewAddress = true
            return frg
        }

        /**
         * Edit mode, with isFromOrder deciding whether the country is locked and the order is
         * updated after saving.
         */
        fun newEditInstance(isFromOrder: Boolean = false): AddressModifyFragment {
            val frg = AddressModifyFragment()
            frg.isNewAddress = false
            frg.isFromOrder = isFromOrder
            return frg
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            2021 -> if (resultCode == Activity.RESULT_OK) {
                // The region picker returns its country, state and city list under
                // "QUERY_REGION_LIST_KEY".
                val regionList = data?.getSerializableExtra("QUERY_REGION_LIST_KEY") as MutableList<TiyRegion>
                fillRegionResult(regionList)
            }

            20144 -> if (resultCode == Activity.RESULT_OK) {
                val country = data?.getSerializableExtra("selectedCountry") as TiyCountry
                // Only the phone-code field changes here; selectedCountry and the country field
                // keep their values.
                cellPhoneCodeET.setText("+ " + country.countryPhoneCode, TextView.BufferType.NORMAL)
            }
        }
    }


    //------------------------------------------system------------------------------------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated before loadData and initViews, which look views up through
        // rootView.
        rootView = inflater.inflate(R.layout.f_address_modify, null)


        //头部
        initToolBarById(R.string.bar_title_address, true)
        //加载数据
        loadData()
        // Must follow loadData, because initInputs reads selectedAddress and countryList.
        initViews()
        return wrapRootView(rootView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
