/*
 * Shows a form that collects a user's name, phone, email, source, purchase type and social
 * accounts, then sends them as an invite request. onCreateView first loads the stored user and the
 * cached countries, then builds the views, prefilling name and email and picking a phone country
 * from CountryUtils. The area-code field opens RegionSelectFragment, and its pick comes back
 * through onActivityResult into selectedCountry. The purchase field opens a translated list that
 * sets purchaseType and purchaseLabel. The send button runs validate, which checks fields in
 * stages before calling submitRequest, and back or navigation asks for confirmation before
 * closing.
 */
package wellatra.com.kfashiontiy.moudles.user.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ixlenor.falibrary.analysis.TEventUser
import com.ixlenor.falibrary.entry.others.TiyCountry
import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.user.UserInfoResponse
import com.ixlenor.falibrary.web.user.UserInviteRequest
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import app.session.ServiceLocator
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.createFragmentDialog
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.findButton
import wellatra.com.kfashiontiy.extra.findTextView
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getFormattedString
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.showDialogSafely
import wellatra.com.kfashiontiy.extra.showListDialog
import wellatra.com.kfashiontiy.extra.showPositiveTextDialog
import wellatra.com.kfashiontiy.extra.validateEditTexts
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.CountryUtils
import wellatra.com.kfashiontiy.widgets.edittext.EmailValidator
import wellatra.com.kfashiontiy.widgets.edittext.InnerIconMaterialEditText
import wellatra.com.kfashiontiy.widgets.edittext.MetLengthValidate
import wellatra.com.kfashiontiy.widgets.edittext.NonEmptyValidator
import wellatra.com.kfashiontiy.widgets.edittext.TiyEditText

class UserActivieFragment : BaseFragment() {


    /**
     * Countries from the config cache in cache order; initPhoneCode searches this list by code.
     */
    private lateinit var countryList: List<TiyCountry>
    /**
     * Same countries sorted by countryComparator with US first; its first entry is the fallback
     * selection when the device country matches nothing.
     */
    private lateinit var countryFilterList: MutableList<TiyCountry>
    private  var userInfo: UserInfo? = null
    /**
     * Country whose phone code and code go into the invite form; set by initPhoneCode and later
     * replaced by the region picker's result.
     */
    private var selectedCountry: TiyCountry? = null
    lateinit var purchaseOther: TiyEditText

    /**
     * Orders by name, except that US goes ahead of any other country: comparing US with France
     * returns -100, so US sorts first, while Canada and France fall back to plain name order.
     */
    private val countryComparator = Comparator { country: TiyCountry, country1: TiyCountry ->
        // 如果是US 排在第一位
        if (country1.code.equals("US", true)) {
            100
        } else if (country.code.equals("US", true)) {
            -100
        } else {
            country.name.compareTo(country1.name)
        }
    }
    lateinit var cellPhoneCode: InnerIconMaterialEditText
    /**
     * Stays 0 until a purchase option is picked, then holds one of 100, 110, 120, 130 or 140 as
     * mapped in choosePurchase.
     */
    var purchaseType = 0
    /**
     * Label sent with the form; for option 140 it is overwritten at submit time with the text
     * typed into purchaseOther.
     */
    var purchaseLabel = ""
    private var purchaseOptions: Array<String> = emptyArray()
    /**
     * The toolbar navigation goes through the same confirmation as the back button.
     */
    override fun onNavigationClick() {
        cancelAction()
    }

    /**
     * 加载国家和用户数据
     */
    open fun loadUserAndCountries() {
        userInfo = ServiceLocator.getUserManager().getUserInfo()
        countryList = ServiceLocator.configCache.countries
        // A fresh list on each load keeps repeated calls from piling up duplicate countries.
        countryFilterList = ArrayList()
        countryFilterList.addAll(countryList.sortedWith(countryComparator))
    }

    /**
     * 选择国家区号
     */
    fun initPhoneCode() {
        cellPhoneCode = findView(R.id.base_info_cell_phone_code)
        // An empty device country falls back to US; the match below ignores case, so a code of
        // "us" still finds the US entry.
        var countryCode = CountryUtils.getCountryCode()
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "US"
        }

        val cpcl = countryList
        val countries = java.util.ArrayList<TiyCountry>()
        cpcl.forEach { country ->
            if (country.code.equals(countryCode, true)) {
                countries.add(country)
            }
        }
        // With no match, selectedCountry keeps its previous value, or takes the first listed country if none was set.
        if (!countries.isEmpty()) {
            selectedCountry = countries[0]
        } else if (selectedCountry == null) {
            selectedCountry = countryFilterList.firstOrNull()
        }
        // Shows the phone code with a leading plus, so a code of 1 appears as +1.
        cellPhoneCode.setText("+" + selectedCountry?.countryPhoneCode, TextView.BufferType.NORMAL)

        val iconDrawable = createIcon(Ionicons.Icon.ion_arrow_down_b, 10,
                getFragmentColor(R.color.y_text_desc))
        cellPhoneCode.setIcons(iconDrawable?.toBitmap(), null)
        cellPhoneCode.drawablePadding = 15
        // The translated prompt is not used here; the callback only opens the picker once
        // translation returns a non-null text.
        cellPhoneCode.setOnClickListener { view ->
            TranslationCaches.TranslatorHolder.getTranslator().translateText(getStringById(R.string.user_address_select_area_code)) { txt ->
                if (txt != null)
                    openRegionSelect()
            }
        }
    }

    private fun openRegionSelect() {
        val dialog = RegionSelectFragment()
        dialog.setStepsHidden(true)

        // Request code 20144 is the value onActivityResult checks to take the chosen country back.
        dialog.setTargetFragment(this,
            20144)
        val fragmentManager = parentFragmentManager
        dialog.showDialogSafely(fragmentManager, RegionSelectFragment::class.java.name)
    }

    open fun initView() {
        setView()
    }

    /**
     * 初始化控件数据
     */
    fun setView() {
        purchaseOther = findView(R.id.activie_purchase_other)
        initPhoneCode()
        // Only first name, last name and email are prefilled from the stored user; the phone
        // number starts empty.
        userInfo?.let {
            val firstNameView: TiyEditText = findView(R.id.base_info_first_name)
            firstNameView.setText(it.userFirstName)
            val lastNameView: TiyEditText = findView(R.id.base_info_last_name)
            lastNameView.setText(it.userLastName)
            val emailView: TiyEditText = findView(R.id.base_info_email)
            emailView.setText(it.userEmailAddress)
        }
        val activiePurchase : TextView = findTextView(R.id.activie_purchase)
        activiePurchase.setCompoundDrawables(null,null, createIcon (Ionicons.Icon.ion_arrow_down_b, 10, getFragmentColor(R.color.y_icon_lighter)), null)

        val sendButton : Button = findButton(R.id.activie_send)
        // All checks and the network request happen inside validate, so this button only triggers
        // it.
        sendButton.setOnClickAvoidRepeat {
            validate()
        }
        activiePurchase.setOnClickListener {
            choosePurchase()
        }
    }

    fun validate() {
        val firstNameView = findView<TiyEditText>(R.id.base_info_first_name)
        val lastNameView = findView<TiyEditText>(R.id.base_info_last_name)
        val cellPhoneView = findView<TiyEditText>(R.id.base_info_cell_phone)
        val emailView = findView<TiyEditText>(R.id.base_info_email)
        val fromView = findView<TiyEditText>(R.id.activie_from)
        val facebookView = findView<TiyEditText>(R.id.social_tools_facebook)
        val instagramView = findView<TiyEditText>(R.id.social_tools_instagram)

        // Values are read once here and reused in the form, so what is sent is the text present at
        // the moment of the tap.
        val firstName = firstNameView.editableText.toString()
        val lastName = lastNameView.editableText.toString()
        val cellPhone = cellPhoneView.editableText.toString()
        val email = emailView.editableText.toString()
        val from = fromView.editableText.toString()
        val facebook = facebookView.editableText.toString()
        val instagram = instagramView.editableText.toString()
        // Each submit adds the validators again, so the ones from an earlier submit go first.
        listOf(firstNameView, lastNameView, cellPhoneView, emailView, fromView, purchaseOther, facebookView, instagramView).forEach { it.validators.clear() }
        firstNameView.addValidator(NonEmptyValidator(getContext()))
        lastNameView.addValidator(NonEmptyValidator(getContext()))
        cellPhoneView.addValidator(NonEmptyValidator(getContext()))
        // Besides being non-empty, the phone number must pass a length check of greater than 1.
        cellPhoneView.addValidator(MetLengthValidate(MetLengthValidate.RatioWay.gt, 1, ""))
        emailView.addValidator(NonEmptyValidator(getContext()))
        emailView.addValidator(EmailValidator(getContext()))
        fromView.addValidator(NonEmptyValidator(getContext()))
        // 140 为"其他"选项，需要填写说明
        if (purchaseType == 140)
            purchaseOther.addValidator(NonEmptyValidator(getContext()))
        // Stage one covers the required fields; purchaseOther only counts when option 140 added
        // its validator just above.
        var valid = validateEditTexts(firstNameView, lastNameView,
            cellPhoneView, emailView, fromView, purchaseOther)
        if (!valid)
            return
        valid = false
        // Stage two needs at least one of Facebook or Instagram; with both empty a translated
        // message is shown and valid stays false.
        if (facebook.isEmpty() && instagram.isEmpty()) {
            TranslationCaches.TranslatorHolder.getTranslator().translateText(getStringById(R.string.user_active_purchase_least_one)) { txt ->

                if (txt != null) {
                    val dialog = createFragmentDialog(msg = txt)
                    dialog?.show()
                }

            }
        } else {
            // The 150-character limits are added only when at least one social field is filled.
            facebookView.addValidator(MetLengthValidate(MetLengthValidate.RatioWay.lt, 150, getFormattedString(R.string.validator_at_most, 150)))
            instagramView.addValidator(MetLengthValidate(MetLengthValidate.RatioWay.lt, 150, getFormattedString(R.string.validator_at_most, 150)))
            if (!validateEditTexts(facebookView, instagramView))
                return
            // Stage three needs a chosen purchase option; with purchaseType still 0 a translated
            // prompt appears instead.
            if (purchaseType != 0) {
                valid = true
            } else {
                TranslationCaches.TranslatorHolder.getTranslator().translateText(getStringById(R.string.user_active_purchase)) { txt ->

                    if (txt != null) {
                        val dialog = createFragmentDialog(msg = txt)
                        dialog?.show()
                    }
                }
            }
        }
        // valid is true only when all three stages passed, so every failure path stops here
        // without sending.
        if (!valid) return
        if (purchaseType == 140) {
            purchaseLabel = purchaseOther.editableText.toString()
        }
        // A missing selected country sends an empty string as the country code.
        val inviteForm = UserInviteRequest.InviteForm(email, firstName, lastName,
            selectedCountry?.countryPhoneCode.toString(), cellPhone, facebook, instagram, purchaseType, purchaseLabel, from, 1, 1 , selectedCountry?.code ?: "")
        submitRequest(inviteForm)

    }

    /**
     * 购买种类选择
     */
    fun choosePurchase() {
        val activiePurchase = findTextView(R.id.activie_purchase)
        val text1 = getStringById(R.string.user_active_purchase_physical_store)
        val text2 = getStringById(R.string.user_active_purchase_online)
        val text3 = getStringById(R.string.user_active_purchase_wholesale)
        val text4 = getStringById(R.string.user_active_purchase_dropshipping)
        val text5 = getStringById(R.string.user_active_purchase_others)

        val items = arrayListOf(text1,text2,text3,text4,text5)
        // Dialog index i maps to itemInt[i]; choosing the third option, for example, sets
        // purchaseType to 120.
        val itemInt = arrayListOf(100,110,120,130,140)
        TranslationCaches.TranslatorHolder.getTranslator().translateList(items) { data ->
            purchaseOptions = arrayOf<String>(
                data[text1] ?: text1,
                data[text2] ?: text2,
                data[text3] ?: text3,
                data[text4] ?: text4,
                data[text5] ?: text5
            )
            // If the fragment has lost its context by the time translation returns, no dialog is
            // shown.
            context?.let {
                it.showListDialog(items = purchaseOptions) { dialog, index ->
                    purchaseType = itemInt[index]
                    // The label comes from the source strings in items, not from the translated
                    // purchaseOptions shown in the dialog.
                    purchaseLabel = items[index]
                    activiePurchase.text = purchaseLabel
                    // Only the Other option shows purchaseOther; validate adds its non-empty check
                    // for the same code.
                    if (purchaseType == 140) {
                        purchaseOther.visibility = View.VISIBLE
                    } else {
                        purchaseOther.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * 请求提交
     */
    fun submitRequest(request: UserInviteRequest.InviteForm) {

        showDefaultProgress()
        val inviteRequest = UserInviteRequest(request)
        val context = context
        if (context != null) {
            // The callback hides the progress indicator first, whatever the outcome.
            CardApi.send(context, inviteRequest, ResultCallback<UserInfoResponse> {
                dismissProgress()
                if (it.success) {
                    TEventUser.user_activie.commit(activity)
                    // The stored user is replaced with the server's copy before the fragment
                    // closes.
                    ServiceLocator.getUserManager().setUserInfo(it.getUserInfo())
                    finishWithResult()
                } else {
                    // On failure the error goes to checkErrorResponse and the form stays open for
                    // another try.
                    checkErrorResponse(it)
                }
            })
        }

    }

    /**
     * Returning true consumes the back press; the fragment only closes through the confirmation in
     * cancelAction.
     */
    override fun onBackPressedSupport(): Boolean {
        cancelAction()
        return true
    }

    /**
     * 接收回发的区域数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply from the region picker updates the country; any other result
        // keeps the previous selection.
        if (requestCode == 20144 && resultCode == Activity.RESULT_OK) {
            selectedCountry = data?.getSerializableExtra("selectedCountry") as TiyCountry
            cellPhoneCode.setText(" + " + selectedCountry?.countryPhoneCode, TextView.BufferType.NORMAL)
        }
    }

    /**
     * 提交成功退出
     */
    private fun finishWithResult() {
        // Marks the host activity's result as OK before leaving the back stack or finishing.
        activity?.setResult(Activity.RESULT_OK)
        popBackStackOrFinish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = (inflater.inflate(R.layout.f_user_activie, null))
        // Must run before initView, because initPhoneCode reads both country lists and lateinit
        // fields would throw if they were still unset.
        loadUserAndCountries()
        initView()
        return rootView
    }


    fun cancelAction(){

        // Only the positive button of this dialog closes the fragment.
        showPositiveTextDialog(
            getStringById(R.string.user_hint_want_cancel),
            getStringById(R.string.y_ok)
        ) {
            dialog ->
            dialog.dismiss()
            // Sets RESULT_OK just like finishWithResult, so the caller cannot tell a cancel from a
            // successful submit by the result code alone.
            activity?.setResult(Activity.RESULT_OK)
            popBackStackOrFinish()
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

}
