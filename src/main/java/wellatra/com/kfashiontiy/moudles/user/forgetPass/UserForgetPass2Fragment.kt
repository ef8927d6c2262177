/*
 * Second recovery step, where the user enters the emailed code and a new password, and can ask for
 * another code once a resend countdown ends. initViews starts CountdownHandler at once; it lowers
 * countdownSeconds each second and keeps resendBtn disabled until zero. resetPassWordFromServer
 * sends the email, code and a double MD5 of the password. On success it stores that hash in the
 * cached user and shows a translated dialog whose OK button finishes the activity with RESULT_OK.
 * emailAddress must be assigned before either request, since reading an unset lateinit property
 * throws.
 */
package wellatra.com.kfashiontiy.moudles.user.forgetPass

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.session.ServiceLocator
import com.ixlenor.fawholesale.R
import com.ixlenor.falibrary.utils.MD5Utils
import com.ixlenor.falibrary.web.account.ResetPasswordRequest
import com.ixlenor.falibrary.web.api.resetPassword
import com.ixlenor.falibrary.web.api.webOtherVertifyCodeQuery
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.callback.DefaultResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.others.vertifycode.WebOtherVertifyCodeRequest
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.createFragmentDialog
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.findButton
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getFormattedString
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.showTranslatedLongToast
import wellatra.com.kfashiontiy.extra.validateEditTexts
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.widgets.edittext.MetLengthValidate
import wellatra.com.kfashiontiy.widgets.edittext.NonEmptyValidator
import wellatra.com.kfashiontiy.widgets.edittext.PasswordLengthValidator
import wellatra.com.kfashiontiy.widgets.edittext.PasswordMaterialEditText
import wellatra.com.kfashiontiy.widgets.edittext.TiyEditText

class UserForgetPass2Fragment : BaseFragment() {

  lateinit var passLayout: PasswordMaterialEditText
  lateinit var codeET: TiyEditText
  lateinit var resendBtn: Button
  lateinit var emailAddress: String


  /**
   * Seconds left before a resend is allowed; the handler decrements before checking, so from 60
   * the first tick shows 59 and the button re-enables on the tick that reaches 0.
   */
  var countdownSeconds = 60
  lateinit var mHandler: CountdownHandler


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    rootView = inflater.inflate(R.layout.f_user_forgetpass2, null)
    initData()
    initViews()
    return rootView!!
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onNavigationClick() {

  }

  open fun initViews() {
    mHandler = CountdownHandler(this)
    // Starts the countdown immediately; handleMessage does not inspect the message code.
    mHandler.sendEmptyMessage(10086)

    passLayout = this.findView(R.id.forget_password)
    val passwordEt = passLayout.materialET
    passwordEt.addValidator(NonEmptyValidator(context))
    passwordEt.addValidator(PasswordLengthValidator(context))
    passLayout.setHintText(getStringById(R.string.login_new_password))

    codeET = this.findView(R.id.forgot_code)
    resendBtn = this.findView(R.id.forgot_resend)

    codeET.addValidator(NonEmptyValidator(context))
    // Besides being non-empty, the code must satisfy MetLengthValidate configured with length 6,
    // reporting "Error Code" otherwise.
    codeET.addValidator(MetLengthValidate(MetLengthValidate.RatioWay.et, 6, "Error Code"))

    val submitButton = this.findButton(R.id.forget_next)
    submitButton.setOnClickAvoidRepeat {
      if (validateEditTexts(passLayout.materialET, codeET) ) {
        resetPassWordFromServer()
      }
    }

    resendBtn.setOnClickAvoidRepeat {
      requestVerifyCode()
    }
  }

  open fun initData() {

  }


  private fun requestVerifyCode() {
    this.showDefaultProgress()

    context?.let {
      val request = WebOtherVertifyCodeRequest(emailAddress)
      it.webOtherVertifyCodeQuery(request, object : ResultCallback<DefaultResponse> {
        override fun onResult(defaultBack: DefaultResponse) {
          if (!isAttached()) {
            return
          }
          if (defaultBack.success) {
            // Resetting to 60 and posting a new message restarts the countdown; the button could
            // only be clicked because the previous countdown had already reached zero.
            countdownSeconds = 60
            mHandler.sendEmptyMessage(10086)

            //重新发送成功
            showTranslatedLongToast("${getStringById(R.string.y_resend)} ${getStringById(R.string.y_successfully)}")
          } else {
            this@UserForgetPass2Fragment.checkErrorResponse(defaultBack)
          }

          this@UserForgetPass2Fragment.dismissProgress()
        }
      })
    }

  }

  private fun resetPassWordFromServer() {
    this.showDefaultProgress()

    val pass = passLayout.materialET.text.toString().trim()
    // The trimmed password is hashed twice with MD5Utils.md5, and this hash, not the plain text,
    // is sent and later saved in the user info.
    val password = MD5Utils.md5(MD5Utils.md5(pass))

    context?.let {
      val code = codeET.text.toString().trim()
      val request = ResetPasswordRequest(emailAddress, code, password)
      it.resetPassword(request, object : ResultCallback<BaseResponse<*>> {
        override fun onResult(d: BaseResponse<*>) {
          if (!isAttached()) {
            return
          }

          if (d.success) {
            //修改成功，保存密码
            ServiceLocator.getUserManager().getUserInfo()?.let { user ->
              user.passWord = password
              ServiceLocator.getUserManager().setUserInfo(user)
            }

            val text2 = getStringById(R.string.user_reset_account_success_text)

            val text1 = "RESET SUCCESSFULLY"
            val translator = TranslationCaches.getTranslator()
            val needTranslateList =
             listOf(text1, text2)
            // The translator returns a map keyed by the source strings, and any missing entry
            // falls back to the untranslated text.
            translator.translateList(needTranslateList) { translated ->
              val dialogTitle = translated[text1] ?: text1
              val messageDialogContent = translated[text2] ?: text2

              val dialog = this@UserForgetPass2Fragment.createFragmentDialog(
                dialogTitle, messageDialogContent,
                "", getStringById(R.string.y_ok), {
                dialog ->
                dialog.dismiss()
                // Finishing with RESULT_OK passes the success back to whatever started this
                // activity for a result.
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
              })
              dialog?.show()
            }
          } else {
            this@UserForgetPass2Fragment.checkErrorResponse(d)
          }

          // Dismissed once the response is handled; the translation callback and its dialog may
          // appear after this.
          this@UserForgetPass2Fragment.dismissProgress()
        }
      })
    }
  }

  /**
   * Keeps a strong reference to the fragment and reposts itself every 1000 ms while seconds
   * remain. The isAdded check stops ticks once the fragment leaves its activity. Handler() binds
   * to the looper of the thread that creates it.
   */
  class CountdownHandler(private val fragment: UserForgetPass2Fragment) : Handler() {
    override fun handleMessage(msg: Message) {
      super.handleMessage(msg)
      if (!fragment.isAdded) return
      fragment.countdownSeconds--
      fragment.resendBtn.isEnabled = fragment.countdownSeconds <= 0
      if (fragment.resendBtn.isEnabled) {
        fragment.resendBtn.text = fragment.getStringById(R.string.y_resend)
      } else {
        fragment.mHandler.sendEmptyMessageDelayed(10086, 1000)
        // While disabled, the button shows the formatted remaining-time text, run through the
        // translator.
        TranslationCaches.getTranslator().translateView(fragment.resendBtn, fragment.getFormattedString(R.string.user_password_left_time, fragment.countdownSeconds))
      }
    }
  }
}
