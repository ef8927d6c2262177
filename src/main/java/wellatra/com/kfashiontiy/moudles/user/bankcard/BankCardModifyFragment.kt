/*
 * Shows a form for adding a new bank card or editing an existing one, with fields for holder name,
 * card number and expiry period, and saves it to the server. onCreateView sets the toolbar, then
 * loads the card to edit (edit mode only), then builds the inputs, and that order matters because
 * initInputs fills the form from bankCard. A debounced save click validates the fields and then
 * sends an add or an update request depending on isAddMode. On success the card is stored through
 * the user manager, marked as the selected card, and the fragment returns RESULT_OK with
 * isNeedReload set to true.
 */
package wellatra.com.kfashiontiy.moudles.user.bankcard

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.ixlenor.falibrary.entry.user.BankCard
import com.ixlenor.falibrary.utils.UuidUtils
import com.ixlenor.falibrary.web.bankcard.BankCardRequest
import com.ixlenor.falibrary.web.bankcard.CardStatusResponse
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.callback.ResultCallback

import com.ixlenor.fawholesale.R

import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.findButton
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getBankCardModify
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.setSelectBankCard
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.extra.validateEditTexts
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.cart.input.CardNumberTextWatcher
import wellatra.com.kfashiontiy.moudles.cart.input.ExpiryDateTextWatcher
import wellatra.com.kfashiontiy.moudles.cart.input.ExpiryDateValidator
import wellatra.com.kfashiontiy.moudles.cart.input.CardNumberValidator
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.translate.impls.TCacheTranslator
import wellatra.com.kfashiontiy.utils.TiyUtils
import wellatra.com.kfashiontiy.widgets.edittext.InnerIconMaterialEditText
import wellatra.com.kfashiontiy.widgets.edittext.NonEmptyValidator
import wellatra.com.kfashiontiy.widgets.edittext.TiyEditText
import wellatra.com.kfashiontiy.widgets.edittext.ValidatorBinder

import app.session.ServiceLocator

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class BankCardModifyFragment : BaseFragment() {

	/**
	 * Set only by the companion factories before the fragment is shown, and it picks between the
	 * create path and the update path everywhere below.
	 */
	private var isAddMode = false
	/**
	 * Stays null in add mode; in edit mode it is the object being edited, and fillCardFromInputs
	 * mutates it in place.
	 */
	private var bankCard: BankCard? = null

	/**
	 * Card number and expiry get formatting watchers plus a non-empty check and a format check,
	 * while the hints and labels come from translation callbacks.
	 */
	private fun initInputs() {
		val isDefaultbankcard = findView(R.id.bankcard_default) as AppCompatCheckBox
		fullNameET = findView(R.id.bankcard_fullname) as TiyEditText

		cardNumberET = findView(R.id.bankcard_cardnumber) as InnerIconMaterialEditText
		cardNumberET.setIcons(null, BitmapFactory.decodeResource(context?.resources, R.mipmap.checkout_card_icon))
		cardNumberET.addTextChangedListener(CardNumberTextWatcher(cardNumberET))
		periodET = findView(R.id.bankcard_valid_period) as TiyEditText
		periodET.addTextChangedListener(ExpiryDateTextWatcher(periodET))

		cardNumberET.addValidator(NonEmptyValidator(context))
		cardNumberET.addValidator(CardNumberValidator(cardNumberET))
		periodET.addValidator(NonEmptyValidator(context))
		periodET.addValidator(ExpiryDateValidator(periodET))
		// 持卡人姓名
		TCacheTranslator.translateTextWithDefaults(
				TranslationCaches.getSmallCache(),
				getStringById(R.string.hint_bankcard_holder_name),
				false, false) { s ->
			fullNameET.setHint(s)
		}
		// 卡号
		TCacheTranslator.translateTextWithDefaults(
				TranslationCaches.getSmallCache(),
				getStringById(R.string.hint_bankcard_cardnum),
				false, false) { s ->
			cardNumberET.setFloatingLabelText(s)
		}
		// 有效期
		TCacheTranslator.translateTextWithDefaults(
				TranslationCaches.getSmallCache(),
				getStringById(R.string.hint_valid_period),
				false, false) { s ->
			periodET.setFloatingLabelText(s)
		}
		// The holder-name field gets no other validator in this method, so this shared non-empty
		// check is its only input rule here.
		ValidatorBinder.addValidator(NonEmptyValidator(context), fullNameET, cardNumberET, periodET)

		// A loaded card takes precedence over add mode, and with neither condition met the form is
		// left blank.
		when {
			bankCard != null -> fillFormFromCard()
			isAddMode -> onNewCardEmpty()
		}
	}

	private fun fillFormFromCard() {
		// Only the holder name is normalized and capitalized; the watchers attached in initInputs
		// also see these setText calls on the number and period fields.
		fullNameET.setText(TiyUtils.normalizeAndCapitalize(bankCard?.cardHolderName), TextView.BufferType.NORMAL)
		cardNumberET.setText(bankCard?.cardNumber, TextView.BufferType.NORMAL)
		periodET.setText(bankCard?.cardValidPeriod, TextView.BufferType.NORMAL)
	}

	/**
	 * Must run before initViews, since initInputs reads bankCard to decide whether to prefill.
	 */
	fun loadBankCard() {
		if (!isAddMode) {
			bankCard = context?.getBankCardModify()
		}
	}

	override fun onNavigationClick() {
		setFragmentResult(Activity.RESULT_CANCELED, null);
		popBackStackOrFinish()
	}

	/**
	 * Assigned in initInputs, so reading them before initViews has run throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var fullNameET: TiyEditText
	lateinit var cardNumberET: InnerIconMaterialEditText
	lateinit var periodET: TiyEditText

	private fun initToolBar() {
		TCacheTranslator.translateTextWithDefaults(
				TranslationCaches.getSmallCache(),
				"Bank Card",
				false, false) { s ->
			when {
				// The title is set only when the translation yields a non-null string.
				s != null -> initToolBarWithTitle(s, true)
			}
		}
	}

	/**
	 * Copies the displayed text, including any characters the formatting watchers inserted, and a
	 * null card passes through unchanged.
	 */
	private fun fillCardFromInputs(card: BankCard?): BankCard? {
		card?.cardHolderName = fullNameET.text.toString()
		card?.cardNumber = cardNumberET.text.toString()
		card?.cardValidPeriod = periodET.text.toString()
		return card
	}

	/**
	 * Even when card is null, the result still carries isNeedReload = true, so the caller reloads
	 * anyway.
	 */
	private fun finishWithCard(card: BankCard?) {
		when {
			card != null -> {
				ServiceLocator.getUserManager().saveBankCard(card)
				when {
					context != null -> context?.setSelectBankCard(card)
				}
			}
		}

		val data = Bundle()
		data.putBoolean("isNeedReload", true)
		setFragmentResult(Activity.RESULT_OK, data)
		popBackStackOrFinish()
	}

	private fun addOrUpdateBankCardToServer() {
		// When the token is invalid, this method passes itself as the retry action and returns
		// before any progress is shown.
		if (isTokenPeriodInvalid(this@BankCardModifyFragment, { this@BankCardModifyFragment.addOrUpdateBankCardToServer() })) {
			return
		}
		showDefaultProgress(this@BankCardModifyFragment)

		// In add mode a new card gets a fresh UUID; in edit mode the loaded card is reused, so its
		// fields change before the server answers.
		var card: BankCard? = null
		if (isAddMode) {
			card = BankCard()
			card.cardId = UuidUtils.generateUuid()
		} else {
			card = bankCard
		}
		card = fillCardFromInputs(card)

		if (isAddMode) {
			if (context != null) {
				CardApi.addBankCard(context!!, BankCardRequest(card), object : ResultCallback<CardStatusResponse> {
					override fun onResult(response: CardStatusResponse) {
						// A detached fragment returns here, so neither the toast nor
						// dismissProgress runs.
						if (!isAttached()) {
							return
						}
						when {
							// Success shows a toast and finishes with the card, while failure
							// hands the response to checkErrorResponse; progress is dismissed in
							// both cases, after finishWithCard.
							response!!.success -> {
								showTranslatedToast(this@BankCardModifyFragment, getStringById(R.string.y_save_success))
								finishWithCard(card)
							}
							else -> checkErrorResponse(this@BankCardModifyFragment, response)
						}
						dismissProgress(this@BankCardModifyFragment)
					}
				})
			}
		} else {
			if (context != null) {
				// Mirrors the add path, calling the update endpoint with the same callback
				// handling.
				CardApi.updateBankCard(context!!, BankCardRequest(card), object : ResultCallback<CardStatusResponse> {
					override fun onResult(response: CardStatusResponse) {
						if (!isAttached()) {
							return
						}
						when {
							response!!.success -> {
								showTranslatedToast(this@BankCardModifyFragment, getStringById(R.string.y_save_success))
								finishWithCard(card)
							}
							else -> checkErrorResponse(this@BankCardModifyFragment, response)
						}
						dismissProgress(this@BankCardModifyFragment)
					}
				})
			}
		}
	}

	private fun onNewCardEmpty() {
	}

	fun initViews() {
		bindClickView(R.id.bankcard_parent)

		initInputs()

		val loadingProgress = findView(R.id.loading_progress) as MaterialProgressBar
		// Repeated taps are filtered by setOnClickAvoidRepeat, and a request is sent only when all
		// three fields validate.
		findButton(R.id.bankcard_save).setOnClickAvoidRepeat {
			when {
				validateEditTexts(this@BankCardModifyFragment, fullNameET, cardNumberET, periodET) -> addOrUpdateBankCardToServer()
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		// Inflated without a parent, and the view returned is the wrapped one from wrapRootView
		// rather than this root.
		rootView = (inflater.inflate(R.layout.f_bankcard_modify, null))

		initToolBar()
		loadBankCard()
		initViews()

		return wrapRootView(rootView)!!
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	companion object {

		/**
		 * This factory always turns on add mode.
		 */
		fun newAddInstance(): BankCardModifyFragment {
			val fragment = BankCardModifyFragment()
			fragment.isAddMode = true
			return fragment
		}

		/**
		 * The default of false means edit mode, which relies on getBankCardModify supplying the
		 * card to edit.
		 */
		fun newInstance(isAddMode: Boolean = false): BankCardModifyFragment {
			val fragment = BankCardModifyFragment()
			fragment.isAddMode = isAddMode
			return fragment
		}
	}
}
