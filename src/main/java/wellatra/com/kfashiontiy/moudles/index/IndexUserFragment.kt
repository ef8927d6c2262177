/*
 * Drives the user tab of the index screen: it inflates the layout, builds the header, shortcut
 * buttons and setting rows, and then redraws everything that depends on login state. Login state
 * is simply whether userInfo is non-null. loadCountries fills userInfo before initViews, and
 * refreshLoginState reloads it whenever the fragment is shown, a started screen returns RESULT_OK,
 * the UPDATE_USER_DATA bus event fires, or the user logs out. The lateinit views are set inside
 * initViews, so refreshLoginState and updateCouponCount need initViews to have run first. Changing
 * the avatar runs through a chain: picker, photo result, storage credentials, upload, then a
 * profile update on the server.
 */
package wellatra.com.kfashiontiy.moudles.index

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton

import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixlenor.falibrary.analysis.TEventIndex
import com.ixlenor.falibrary.analysis.TEventUser
import com.ixlenor.falibrary.apks.AppSettings
import com.ixlenor.falibrary.entry.others.OSSUploadImgType
import com.ixlenor.falibrary.entry.others.TiyCountry
import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.falibrary.utils.FileUtils
import com.ixlenor.falibrary.utils.TLanguageItem
import com.ixlenor.falibrary.utils.rateApp
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.api.webOtherOssRoleQuery
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.others.oss.OssCredentialResponse
import com.ixlenor.falibrary.web.others.oss.OssTokenRequest
import com.ixlenor.falibrary.web.user.profile.UserInfoRequest
import com.ixlenor.fawholesale.R
import com.gyf.immersionbar.ImmersionBar
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import com.zeugmasolutions.localehelper.LocaleHelper

import de.hdodenhof.circleimageview.CircleImageView

import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.copyUriToExternalFilesDir
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.extra.findTextView
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.cachedCurrency
import wellatra.com.kfashiontiy.extra.getFileNameByUri
import wellatra.com.kfashiontiy.extra.getFormattedString
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.getScreenWidth
import wellatra.com.kfashiontiy.extra.setFontFamilyFromAssets
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.showListDialog
import wellatra.com.kfashiontiy.extra.showCloseDialog
import wellatra.com.kfashiontiy.extra.showPositiveTextDialog
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.extra.showUnknownErrorDialog
import wellatra.com.kfashiontiy.firebase.auth.FacebookLoginHelper
import wellatra.com.kfashiontiy.firebase.auth.GoogleLoginHelper
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.moudles.chat.ChatFragment
import wellatra.com.kfashiontiy.moudles.chat.ChatLauncher
import wellatra.com.kfashiontiy.moudles.order.OrdersActivity
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.moudles.user.address.AddressListFragment
import wellatra.com.kfashiontiy.moudles.user.bankcard.BankCardListFragment
import wellatra.com.kfashiontiy.moudles.user.rebate.UserVipMemberShip
import wellatra.com.kfashiontiy.translate.TTranslateUtils
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.OssUtils
import wellatra.com.kfashiontiy.utils.TiyPhoto
import wellatra.com.kfashiontiy.utils.TiyUtils
import wellatra.com.kfashiontiy.widgets.button.MaterialIconVButton
import wellatra.com.kfashiontiy.widgets.notify.TiyNotifyView
import wellatra.com.kfashiontiy.widgets.setting.MoSettingTextView

import app.core.common.display.setWidthAll
import app.session.ServiceLocator
import app.event.bus.core.live.LiveBus

import java.io.File
import java.util.ArrayList
import java.util.Comparator

/**
 * Every row that needs an account checks isLoggedIn() and sends the user to startLogin() when it
 * returns false.
 */
class IndexUserFragment : BaseFragment() {

	lateinit var mScrollView: ScrollView
	lateinit var headerImgView: CircleImageView
	lateinit var headerNameTV: TextView
	lateinit var mLogoutBtn: AppCompatButton
	lateinit var passwordItem: MoSettingTextView
	lateinit var counponSettingView: MoSettingTextView

	/**
	 * Size passed to createIcon for the leading icons of the setting rows; the shortcut buttons
	 * pass 24 instead.
	 */
	val iconSize = 18
	private var countries: List<TiyCountry>? = null
	private var profileRequestCode = 17185
	private var vipRequestCode = 16913

	// 颠倒  将美国排在第一位
	private val countryComparator: Comparator<in TiyCountry> = Comparator { o1, o2 ->
		if (o2.code.equals("us", true)) {
			// A positive result sorts o1 after o2, so any country compared against "us"
			// (case-insensitive) goes behind it. For example, compare(fr, us) returns 100, so US
			// comes first. Because o2 is tested first, two "us" entries also return 100.
			100
		} else if (o1.code.equals("us", true)) {
			-100
		} else{
			// Countries other than "us" are ordered by name with String.compareTo, which is
			// case-sensitive.
			o1.name.compareTo(o2.name)
		}
	}

	fun getUserInfo() = userInfo
	/**
	 * Cached copy of the user manager's user; null means logged out. Both loadCountries and
	 * refreshLoginState overwrite it.
	 */
	private var userInfo: UserInfo? = null

	override fun onNavigationClick() { }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setHasOptionsMenu(true)
	}

	override fun initImmersionBar() {
		ImmersionBar.with(this)
				.autoDarkModeEnable(true)
				.statusBarColor(R.color.y_white)
				.statusBarDarkFont(true, .3f)
				.keyboardEnable(false)
				.init()
	}

	override fun registerEventObservers() {
		super.registerEventObservers()
		LiveBus.observeBoolean(this, "UPDATE_USER_DATA") { _: Boolean ->
			refreshLoginState()
		}
	}


	/**
	 * The layout is inflated without a parent. loadCountries runs before initViews so that
	 * userInfo is already set when the init methods check login state.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		rootView = inflater.inflate(R.layout.f_index_user, null)
		loadCountries()
		initViews()
		setRetainInstance(true)
		return rootView
	}

	override fun onHiddenChanged(hidden: Boolean) {
		super.onHiddenChanged(hidden)
		// The work runs only when the fragment becomes visible and still has a context.
		// refreshLoginState already calls updateVipMembership, so the banner is rebuilt twice on
		// this path.
		if (!hidden) {
			context?.let {
				refreshLoginState()
				updateVipMembership()
				refreshCurrency()
			}
		}
	}

	fun initCoupons() {
		// The row is styled with a mipmap resource instead of an Ionicons drawable. It is stored
		// so that updateCouponCount can change its badge later.
		counponSettingView = styleSettingItemResId(
				findView(R.id.user_coupon), getStringById(R.string.user_setting_coupon), R.mipmap.user_coupons
		)
		updateCouponCount()

		findView<MoSettingTextView>(R.id.user_coupon).setOnClickAvoidRepeat {
			if (!isLoggedIn()) {
				startLogin()
			} else {
				TEventUser.user_coupons.commit(activity)
				// The coupon screen is started for a result. In onActivityResult any RESULT_OK
				// reply triggers refreshLoginState, whatever the request code.
				startActivityForResult(getUserIntent(USetting.US_COUPONS), 13124)
			}
		}
	}

	fun updateCouponCount() {
		// Reads the count from the shared coupon manager, so it shows whatever that manager holds,
		// including zero after logout clears it. The call fails if initCoupons has not yet
		// assigned counponSettingView.
		counponSettingView.setNumber(ServiceLocator.couponManager().count)
		counponSettingView.refresh()
	}

	@SuppressLint("SetTextI18n")
	fun initSettings() {
		findView<MoSettingTextView>(R.id.user_language).also {
			// The label embeds the display name of the current locale, so it reflects the language
			// active when the view was built.
			context?.let { c ->
				styleSettingItemResId(
						it,
						getFormattedString(R.string.user_setting_languages, LocaleHelper.getLocale(c).displayName),
						R.mipmap.setting_language
				).refresh()
			}
		}
		findView<MoSettingTextView>(R.id.user_currency).apply {
			// Only the title and icon are set here. The selected currency is written later by
			// refreshCurrency.
			styleSettingItem(this, getStringById(R.string.user_menu_currency),
					createIcon(Ionicons.Icon.ion_social_usd, iconSize, getFragmentColor(R.color.y_text_desc))).refresh()
		}
		findView<MoSettingTextView>(R.id.user_language).setOnClickAvoidRepeat {
			showLanguagePicker()
		}
		findView<MoSettingTextView>(R.id.user_currency).setOnClickAvoidRepeat {
			showCurrencyPicker()
		}
	}

	fun showLanguagePicker() {
		val supportLanguages = TLanguageItem.supportLanguages()
		// Titles are added in the same order as supportLanguages, so the index from the dialog
		// maps straight back to a language item.
		val myItems = ArrayList<String>(supportLanguages.size)
		supportLanguages.forEach {
			myItems.add(it.title)
		}
		context?.showListDialog(items = myItems.toTypedArray()) { di, index ->
			changeLanguage(supportLanguages[index])
			di.dismiss()
		}
	}

	private fun changeLanguage(languageItem: TLanguageItem) {
		// If the translation model for the language is already present, the locale is applied at
		// once and TRANSLATE_LANGUAGE_CHANGED is broadcast. Otherwise the language's changeTip
		// dialog is shown first.
		TTranslateUtils.checkModelDownloaded(languageItem) {
			if (it) {
				TTranslateUtils.applyLocale(this, languageItem)
				LiveBus.post("TRANSLATE_LANGUAGE_CHANGED", true)
			} else {
				showLanguageChangeDialog(languageItem)
			}
		}
	}

	private fun showLanguageChangeDialog(languageItem: TLanguageItem) {
		// Confirming the dialog applies the locale and sends the same broadcast as the
		// downloaded-model path in changeLanguage.
		showPositiveTextDialog(languageItem.changeTip, getString(R.string.y_ok), false) {
			TTranslateUtils.applyLocale(this, languageItem)
			LiveBus.post("TRANSLATE_LANGUAGE_CHANGED", true)
		}
	}

	fun showCurrencyPicker() {
		val currencies = ServiceLocator.getCurrencyCache().currencies
		val titles = ArrayList<String>()
		// Each title reads "rateName - rateUnit", in cache order, so the clicked index selects the
		// same entry from currencies.
		currencies.forEach { titles += "${it.rateName} - ${it.rateUnit}" }
		context?.showListDialog(items = titles.toTypedArray()) { dialog, index ->
			ServiceLocator.getCurrencyCache().setCurrent(currencies[index])
			cachedCurrency = currencies[index]
			refreshCurrency()
			dialog.dismiss()
		}
	}

	@SuppressLint("SetTextI18n")
	private fun refreshCurrency() {
		// Does nothing while no currency has been chosen or cached.
		cachedCurrency?.let {
			findView<MoSettingTextView>(R.id.user_currency).apply {
				// Writes the currency into the same slot id that styleSettingItem colours with the
				// description colour.
				setText(2147483446, "${it.rateName} - ${it.rateUnit}")
			}
		}
	}

	private fun initShortcutMenus() {
		val orderBtn = findView<MaterialIconVButton>(R.id.user_orders)
		orderBtn.setIconAndTitle(createIcon(Ionicons.Icon.ion_document_text, 24, getFragmentColor(R.color.y_text_normal)), 
				getStringById(R.string.user_menu_order))

		val addressBtn = findView<MaterialIconVButton>(R.id.user_address)
		addressBtn.setIconAndTitle(createIcon(Ionicons.Icon.ion_location, 24, getFragmentColor(R.color.y_text_normal)),
				getStringById(R.string.user_menu_addresses))

		val contactUsBtn = findView<MaterialIconVButton>(R.id.user_contactus)
		contactUsBtn.setIconAndTitle(createIcon(Ionicons.Icon.ion_android_mail, 24, getFragmentColor(R.color.y_text_normal)),
				getStringById(R.string.user_menu_contact_us))

		// Each of the three buttons gets a third of the screen width, so together they span the
		// row.
		setWidthAll(context, getScreenWidth() / 3, orderBtn, addressBtn, contactUsBtn)

		setFontFamilyFromAssets(R.font.font_regular_bold,
				orderBtn.titleView,
				addressBtn.titleView,
				contactUsBtn.titleView)

		/**
		 * Listeners
		 */
		orderBtn.setOnClickAvoidRepeat {
			if (isLoggedIn()) {
				TEventIndex.user_orders.commit(activity)
				startActivity(OrdersActivity.newIntent(context))
			} else {
				startLogin()
			}
		}

		addressBtn.setOnClickAvoidRepeat {
			if (isLoggedIn()) {
				TEventIndex.user_shipping_address.commit(activity)
				startActivity(getUserIntent(USetting.US_ADDRESS_LIST))
			} else {
				startLogin()
			}
		}

		contactUsBtn.setOnClickAvoidRepeat {
			// Contact-us opens the chat whether or not the user is logged in, unlike the orders
			// and address buttons.
			ChatLauncher(context).openChat(ChatFragment.ChatSourceType.USChatContactUsSourceType.source_type, null)
		}

	}

	private fun initHeader() {
		// These lookups go through mScrollView, so initViews must assign it before calling
		// initHeader.
		headerImgView = mScrollView.findViewById(R.id.headerImgView)
		headerNameTV = mScrollView.findViewById(R.id.usernameTv)
		val welcomeTv = mScrollView.findViewById<TextView>(R.id.welcomeTv)
		val welcomeNotLoginTv = mScrollView.findViewById<TextView>(R.id.user_not_login_welecome_text)

		// The brand is formatted into the welcome string. The same text is then translated into
		// both the signed-in and signed-out header views.
		val welcomeText = getFormattedString(R.string.login_user_welcome, AppSettings.accessor.brand)
		TranslationCaches.getLargeCache().translateView(welcomeTv, welcomeText)
		TranslationCaches.getLargeCache().translateView(welcomeNotLoginTv, welcomeText)

		// Tapping the avatar opens the photo picker for a logged-in user; otherwise it starts the
		// login flow.
		mScrollView.findViewById<View>(R.id.headerImgView).setOnClickAvoidRepeat {
			if (isLoggedIn()) {
				openHeaderImagePicker()
			} else startLogin()
		}

		findView<View>(R.id.btn_login).setOnClickAvoidRepeat { startLogin() }
		// Runs at init with the userInfo that loadCountries loaded. refreshLoginState repeats the
		// call later.
		updateVipIcon()
	}

	@SuppressLint("SetTextI18n")
	private fun updateVipMembership() {
		val membership = UserVipMemberShip(context)
		// The membership info decides whether the banner shows and supplies its text and click
		// action.
		val vipInfo = membership.getRebateInfo()

		val notifyTitleView = findView<TiyNotifyView>(R.id.user_membership_info)
		// Full VIP members see no banner. Every other state shows it with text and a click
		// handler.
		if (vipInfo.state == UserVipMemberShip.UserRebateInfo.UserVipState.UserVip) {
			notifyTitleView.setVisibility(View.GONE) // 已经是vip
			return
		} else {
			notifyTitleView.setVisibility(View.VISIBLE)
		}
		// 成为vip
		// 红色 vip图标
		val vipDrawable = resources.getDrawable(R.mipmap.membership_vip, null)
		// The VIP icon is scaled to a 12dp square in pixels. For example, at a density of 3 it
		// becomes 36 x 36 px.
		val bdp = dpToPx(12.0f).toInt()
		val bdBm = ImageUtils.drawable2Bitmap(vipDrawable).let {
			Bitmap.createScaledBitmap(it,bdp,bdp,true)
		}

		val toBePipDrawable = BitmapDrawable(resources, bdBm)

		val vipTitle = vipInfo.statusText
		// For the UserReject state the refusal reason is added on a new line under the status
		// text.
		val vipText = if (vipInfo.state == UserVipMemberShip.UserRebateInfo.UserVipState.UserReject)
			vipTitle + " \n " + vipInfo.refusedReason else vipTitle

		notifyTitleView.setTitle(vipText, getFragmentColor(R.color.y_text_normal))

		notifyTitleView.setLeftIcon(toBePipDrawable)
		notifyTitleView.setRightArrowIcon()
		notifyTitleView.setParentBackgroundColor(Color.WHITE)

		notifyTitleView.setOnClickListener {
			// The click action comes from the membership info and receives this fragment.
			vipInfo.click.invoke(this)
		}
	}

	private fun initAccountMenu() {
		findView<MoSettingTextView>(R.id.user_profile).apply {
			styleSettingItem(this,
					getStringById(R.string.user_menu_profile_info),
					createIcon(Ionicons.Icon.ion_ios_person, iconSize, getFragmentColor(R.color.y_text_desc))).refresh()
			setOnClickAvoidRepeat {
				if (isLoggedIn()) {
					// Written as this@IndexUserFragment because inside apply the receiver is the
					// row view.
					this@IndexUserFragment.startActivityForResult(getUserIntent(USetting.US_ACCOUNT_PROFILE), profileRequestCode)
				} else {
					startLogin()
				}
			}
		}
		// The row is kept so that refreshLoginState can hide it for accounts that have an open id.
		passwordItem = findView<MoSettingTextView>(R.id.user_password).apply {
			styleSettingItem(this,
					getStringById(R.string.user_menu_change_password),
					createIcon(Ionicons.Icon.ion_ios_unlocked, iconSize, getFragmentColor(R.color.y_text_desc))).refresh()
			setOnClickAvoidRepeat {
				if (isLoggedIn()) {
					startActivity(getUserIntent(USetting.US_ACCOUNT_PASSWORD))
				} else {
					startLogin()
				}
			}
		}
		findView<MoSettingTextView>(R.id.user_bankcards).apply {
			styleSettingItem(
					this,
					getStringById(R.string.y_bankcard),
					createIcon(Ionicons.Icon.ion_card, iconSize, getFragmentColor(R.color.y_text_desc))
			).refresh()
			setOnClickAvoidRepeat {
				if (isLoggedIn()) {
					startActivity(getUserIntent(USetting.US_ACCOUNT_BANKCARD))
				} else startLogin()
			}
		}

	}

	private fun initMoreMenu() {
		findView<MoSettingTextView>(R.id.user_guide).apply {
			styleSettingItem(this,
					getStringById(R.string.user_menu_faq),
					createIcon(Ionicons.Icon.ion_navigate, iconSize, getFragmentColor(R.color.y_text_desc))).refresh()
			setOnClickAvoidRepeat {
				TEventIndex.user_userGuides.commit(activity)
				// Opens the FAQ URL from AppSettings in the in-app browser, titled with the FAQ
				// string.
				this@IndexUserFragment.startActivityWithTransition(
						BrowserActivity.newIntent(this@IndexUserFragment.context,
								getStringById(R.string.user_menu_faq),
								AppSettings.accessor.indexUserPage.faqUrl
						)
				)
			}
		}
		findView<MoSettingTextView>(R.id.user_suggestion).apply {
			styleSettingItem(this,
					getStringById(R.string.user_menu_suggestion),
					createIcon(Ionicons.Icon.ion_chatbubbles, iconSize, getFragmentColor(R.color.y_text_desc))).refresh()
			setOnClickAvoidRepeat {
				TEventIndex.user_suggestions.commit(activity)
			}
			// The row is styled and wired but hidden, so users never see it.
			visibility = View.GONE
		}
		findView<MoSettingTextView>(R.id.user_rate).apply {
			styleSettingItem(this,
					getStringById(R.string.user_menu_rate_app),
					createIcon(Ionicons.Icon.ion_heart, iconSize, getFragmentColor(R.color.y_text_desc))).refresh()
			setOnClickAvoidRepeat {
				TEventIndex.user_rate_app.commit(activity)
				rateApp(activity)
			}
		}

		findView<MoSettingTextView>(R.id.user_leave_message).apply {
			// The service icon is tinted with the description colour so it matches the Ionicons
			// drawables of the other rows.
			val drawable = this@IndexUserFragment.resources.getDrawable(R.mipmap.base_kefu, null)
			drawable.setTint(getFragmentColor(R.color.y_text_desc))
			styleSettingItem(this, getStringById(R.string.user_menu_leave_message), drawable).refresh()
			setOnClickAvoidRepeat {
				ChatLauncher(this@IndexUserFragment.context).openChat(ChatFragment.ChatSourceType.USChatLeaveMsgSourceType.source_type, null)
			}
		}

		findTextView(R.id.user_year_end_rebate).apply {
			setCompoundDrawables(
					null,
					null,
					createIcon(Ionicons.Icon.ion_ios_arrow_right, 10, getFragmentColor(R.color.y_icon_lighter)),
					null
			)
		}
		// The rebate page URL carries the current userId as its uid parameter.
		findTextView(R.id.user_year_end_rebate).setOnClickListener {
			TEventUser.year_end_rebate.commit(activity)
			this@IndexUserFragment.startActivityWithTransition(BrowserActivity.newIntent(
					context,
					getStringById(R.string.user_setting_vip),
					"https://www.shop.example/rebate.html?uid=${userInfo?.userId}"
			))
		}
	}


	/**
	 * Helpers
	 */
	private fun styleSettingItem(settingTextView: MoSettingTextView,
								 text: String,
								 leadingIcon: Drawable?): MoSettingTextView {
		// Every view in the row is hidden first, and then only the title, icon and detail slots
		// are restyled. Both helpers return the same view so the caller can chain refresh().
		settingTextView.hideAllViews()

		settingTextView.setTypeface(2147483546, R.font.font_regular_2)
		settingTextView.setTypeface(2147483446, R.font.font_regular_2)
		settingTextView.setText(2147483546, text)
		settingTextView.setImageDrawable(2147483547, leadingIcon)
		settingTextView.setTextSize(2147483546, 13f)
		settingTextView.setTextColor(2147483446, getFragmentColor(R.color.y_text_desc))
		settingTextView.setTextColor(2147483546, getFragmentColor(R.color.y_text_normal))
		settingTextView.setViewsVisible(false, 2147483046)
		settingTextView.setLetterSpacing(2147483546, .02f)
		return settingTextView
	}

	/**
	 * Does the same as styleSettingItem, except the leading icon is given as a drawable resource
	 * id instead of a Drawable.
	 */
	private fun styleSettingItemResId(settingTextView: MoSettingTextView,
								 text: String, @DrawableRes leadingIcon: Int): MoSettingTextView {
		settingTextView.hideAllViews()

		settingTextView.setTypeface(2147483546, R.font.font_regular_2)
		settingTextView.setTypeface(2147483446, R.font.font_regular_2)
		settingTextView.setText(2147483546, text)
		settingTextView.setImageResource(2147483547, leadingIcon)
		settingTextView.setTextSize(2147483546, 13f)
		settingTextView.setTextColor(2147483446, getFragmentColor(R.color.y_text_desc))
		settingTextView.setTextColor(2147483546, getFragmentColor(R.color.y_text_normal))
		settingTextView.setViewsVisible(false, 2147483046)
		settingTextView.setLetterSpacing(2147483546, .02f)
		return settingTextView
	}

	fun initVipSection() {
		// The VIP block is shown only when a user is logged in and their userState equals 100, the
		// same test updateVipIcon uses.
		val visibility = if ( isLoggedIn() && userInfo?.userState == 100) View.VISIBLE else View.GONE
		findView<LinearLayout>(R.id.user_vip_ly).setVisibility(visibility)

		findView<MoSettingTextView>(R.id.user_yearend_rebate).apply {
			styleSettingItemResId(this, getStringById(R.string.user_setting_vip), R.mipmap.ic_user_vip_membership).refresh()
		}
		findView<MoSettingTextView>(R.id.user_vip_chat).apply {
				styleSettingItemResId(this, getStringById(R.string.user_setting_live_chat), R.mipmap.ic_user_private_chat).refresh()
		}
		findView<MoSettingTextView>(R.id.user_yearend_rebate).setOnClickAvoidRepeat {
			TEventIndex.user_rebate_detail.commit(activity)

			// Opens the rebate page for a result. A RESULT_OK return leads to refreshLoginState
			// through onActivityResult.
			this@IndexUserFragment.startActivityForResult(BrowserActivity.newIntent(
					context,
					getStringById(R.string.user_setting_vip),
					"https://www.shop.example/rebate.html?uid=${userInfo?.userId}"
			), vipRequestCode)
		}
		findView<MoSettingTextView>(R.id.user_vip_chat).setOnClickAvoidRepeat {
			TEventIndex.user_private_chat.commit(activity)
			ChatLauncher(context).openChat(ChatFragment.ChatSourceType.USChatContactUsSourceType.source_type, null)
		}
	}

	private fun refreshLoginState() {
		// Reloads the user from the manager each time, so changes from login, logout or a profile
		// edit appear here.
		userInfo = ServiceLocator.getUserManager().getUserInfo()

		val loginBtn = mLogoutBtn
		// Despite its local name, this is the logout button. It is shown only while logged in.
		loginBtn.setVisibility(if (isLoggedIn()) View.VISIBLE else View.GONE)
		findView<View>(R.id.f_user_header_unsign).visibility = if (isLoggedIn()) View.GONE else View.VISIBLE
		findView<View>(R.id.f_user_header_signed).visibility = if (isLoggedIn()) View.VISIBLE else View.GONE
		// A logged-in user's head image is loaded from their URL; otherwise the default mipmap is
		// used. That mipmap is also the placeholder.
		ImageLoader.with(this)
				.load(if (isLoggedIn()) userInfo?.userHeadImg else R.mipmap.user_header_2)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop()
				.placeholder(R.mipmap.user_header_2)
				.into(headerImgView)
		// The name is set in the translation callback. A logged-in user gets their capitalised
		// first and last name; anyone else gets the translated login prompt.
		TranslationCaches.getLargeCache().translateText(getStringById(R.string.login_select)) {
			headerNameTV.text = if (isLoggedIn()) TiyUtils.normalizeAndCapitalize(userInfo?.userFirstName + " " + userInfo?.userLastName) else it
		}
		// 某些第三方登录不能更改密码
		passwordItem.visibility = if (ServiceLocator.getUserManager().hasOpenId()) View.GONE else View.VISIBLE

		// These calls depend on userInfo, which was just reloaded, and on the views that initViews
		// assigned.
		updateVipIcon()
		initVipSection()
		updateVipMembership()
		updateCouponCount()
	}

	private fun isLoggedIn() = userInfo != null

	fun initViews() {
		// Must be assigned first, because initHeader and updateVipIcon look up views through
		// mScrollView.
		mScrollView = findView(R.id.user_scrollview)
		// The membership banner is drawn before the rest of the init chain, using the userInfo
		// that loadCountries already loaded.
		updateVipMembership()
		initHeader()
		initCoupons()
		initVipSection()
		initShortcutMenus()
		initSettings()
		initAccountMenu()
		initMoreMenu()
		// Assigned after the menus and before the final refreshLoginState, which sets its
		// visibility.
		mLogoutBtn = findView(R.id.user_logout)
		mLogoutBtn.setOnClickAvoidRepeat {
			// The whole logout runs synchronously inside this click, between showing and
			// dismissing the progress.
			showDefaultProgress()

			TEventIndex.user_login_out.commit(activity)

			// The session ends, and then coupons, cart, token cache and the user manager's local
			// cache are cleared.
			ServiceLocator.getUserManager().logout()
			//remove coupons when logout
			ServiceLocator.couponManager().setCoupons(arrayListOf())

			ServiceLocator.getServiceI().clearCart()
			ServiceLocator.getTokenCache().clear()
			ServiceLocator.getUserManager().clearLocalCache()
			// Resets the static state of the address and bank-card lists so they reload for the
			// next account.
			AddressListFragment.reset(false)
			BankCardListFragment.reset(false)

			getUserInfo()?.run {
				// Account manager will take care of them
			}
			// Reloads userInfo from the manager after logout and redraws the signed-out header.
			refreshLoginState()

			// Also signs out of the Google and Facebook helpers, as long as a context is
			// available.
			context?.apply {
				GoogleLoginHelper(this).logout()
				FacebookLoginHelper(this).logout()
			}

			dismissProgress()
			// The login screen opens right after logout.
			startLogin()
		}
		refreshLoginState()
	}

	fun updateVipIcon() {
		val userVipIcon = mScrollView.findViewById<ImageView>(R.id.user_vip_icon)
		// Hidden when logged out. When logged in, it gets one tint if userState is 100 and another
		// otherwise.
		if (isLoggedIn()) {
			val vipStatus = userInfo?.userState == 100
			if (vipStatus) {
				userVipIcon.setColorFilter(Color.parseColor("#F5A623"))
			} else {
				userVipIcon.setColorFilter(Color.parseColor("#e0e0e0"))
			}
			userVipIcon.setVisibility(View.VISIBLE)
		} else {
			userVipIcon.setVisibility(View.GONE)
		}
	}

	fun loadCountries() {
		// Sets userInfo here as well, so the views built by the following initViews already see
		// the login state.
		userInfo = ServiceLocator.getUserManager().getUserInfo()

		val countryList = ArrayList<TiyCountry>()
		// countries points to the same list that is filled just below, so it holds the sorted
		// result.
		countries = countryList
		// Only countries with isOpened equal to 1 are kept; they are then sorted with
		// countryComparator, which puts US first.
		ServiceLocator.configCache.countries.filter {
			it.isOpened == 1
		}.sortedWith(countryComparator).apply {
			countryList.addAll(this)
		}
	}

	private fun startLogin() {
		TEventIndex.user_login.commit(activity)
		// The login screen is started for a result. On RESULT_OK it triggers refreshLoginState.
		startActivityForResult(getUserIntent(USetting.US_LOGIN), UserActivity.getFirstRequestCode())
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// A cancelled result returns before super and before TiyPhoto, so neither of them sees it.
		if (resultCode == Activity.RESULT_CANCELED) return
		super.onActivityResult(requestCode, resultCode, data)
		if (resultCode == Activity.RESULT_OK) {
			refreshLoginState()
		}
		// Every result that is not cancelled is also passed to TiyPhoto. A null Uri from it shows
		// the generic error; a Uri starts the avatar upload.
		TiyPhoto.onActivityResult(requestCode, resultCode, data, this) {
			if (it == null) {
				showUnknownErrorDialog()
			} else {
				uploadHeadImage(it)
			}
		}
	}

	/**
	 * Upload head image
	 */
	private fun openHeaderImagePicker() {
		context?.let {
			val items = arrayOf(getStringById(R.string.y_photo_choose_album), getStringById(R.string.y_photo_choose_camera))
			// Index 0 is the album; any other index opens the camera. Both ask TiyPhoto for a
			// crop, and the picked image comes back through onActivityResult.
			it.showListDialog(items = items) { dialog, p1 ->
				if (p1 == 0) {
					TiyPhoto.choosePhotoFromLibrary(this, true)
					TEventIndex.user_uploade_img_library.commit(activity)
				} else {
					TiyPhoto.takePhotoFromCamera(this, true)
					TEventIndex.user_uploade_img_take.commit(activity)
				}
			}
		}
	}

	private fun uploadHeadImage(uri: Uri) {
		// The first step asks the server for storage credentials of the UserHeader type.
		showDefaultProgress()
		context?.let { ctx ->
			ctx.webOtherOssRoleQuery(OssTokenRequest(OSSUploadImgType.UserHeader), object : ResultCallback<OssCredentialResponse> {
				override fun onResult(response: OssCredentialResponse) {
					// Replies that arrive after the fragment has detached are dropped. The
					// progress is dismissed before the upload starts.
					if (!isAttached()) return
					dismissProgress()
					if (response.success) {
						val fileName = getFileNameByUri(uri)
						// The picked Uri is copied into the app's external files directory. The
						// copy's path goes to uploadToS3.
						copyUriToExternalFilesDir(uri, fileName) {
							OssUtils.uploadToS3(activity, response, uri, { success, state, headPath ->
								if (success) {
									// A successful upload passes the stored path on to
									// updateHeadImage; a failure shows the generic error.
									updateHeadImage(headPath)
								} else {
									showUnknownErrorDialog()
								}
								// The temporary copy is deleted whether the upload succeeded or
								// failed.
								FileUtils.deleteFile(File(it))
							}, filePath = it)

						}
					} else {
						// When the credential request fails, the response goes to
						// checkErrorResponse and no upload happens.
						checkErrorResponse(response)
					}
				}
			})
		}
	}

	private fun updateHeadImage(headPath: String?) {
		// A null or empty path ends the flow without a server call.
		if (headPath.isNullOrEmpty()) {
			dismissProgress()
			return
		}
		showDefaultProgress()
		// The cached userInfo gets the new path before the request, so the request body already
		// carries it.
		userInfo?.let {
			it.userHeadImg = headPath
		}
		context?.let {
			CardApi.updateUserInfo(it, UserInfoRequest(userInfo), object : ResultCallback<BaseResponse<*>> {
				override fun onResult(result: BaseResponse<*>) {
					if (!isAttached()) return
					dismissProgress()
					if (result.success) {
						TEventIndex.user_edit_avatars.commit(activity)
						// After the server accepts the change, the updated userInfo is pushed into
						// the user manager and the header is redrawn.
						ServiceLocator.getUserManager().setUserInfo(getUserInfo())
						refreshLoginState()
					} else {
						// On failure, a translated error dialog is shown whose confirm button
						// retries updateHeadImage with the same path.
						TranslationCaches.getSmallCache().translateText(getStringById(R.string.loading_hint_load_error)) { message ->
							message?.let { text ->
								showPositiveTextDialog(
										msg = text,
										positiveText = getStringById(R.string.y_sure),
										positive = {
											showDefaultProgress()
											updateHeadImage(headPath)
										}
								)
							}
						}
					}
				}
			})
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Every menu item is consumed here; it only shows a toast.
		showTranslatedToast("menu")
		return true
	}

	override fun onResume() {
		super.onResume()
		// Refreshes the coupon badge each time the fragment resumes, so changes made on other
		// screens appear.
		updateCouponCount()
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

}
