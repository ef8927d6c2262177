/*
 * Collects the account email for the first step of password recovery and asks the server to send a
 * verification code to it. initViews attaches empty and email-format validators and pre-fills the
 * field with the email the user manager holds. The next button runs sendVerifyCode only after
 * validation passes. sendVerifyCode shows a progress indicator and posts the trimmed address. On
 * success it hands that same address to the hosting UserForgetPassActivity for step two, and
 * failures go to checkErrorResponse.
 */
package wellatra.com.kfashiontiy.moudles.user.forgetPass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.session.ServiceLocator
import com.ixlenor.fawholesale.R
import com.ixlenor.falibrary.web.api.webOtherVertifyCodeQuery
import com.ixlenor.falibrary.web.callback.DefaultResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.others.vertifycode.WebOtherVertifyCodeRequest
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.findButton
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.validateEditTexts
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.widgets.edittext.EmailValidator
import wellatra.com.kfashiontiy.widgets.edittext.NonEmptyValidator
import wellatra.com.kfashiontiy.widgets.edittext.TiyEditText

class UserForgetPass1Fragment : BaseFragment() {

  lateinit var emailET: TiyEditText

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // initData runs before initViews, so anything it prepares is ready when views are bound; the
    // result then goes through wrapRootView, and the !! throws if that yields null.
    rootView = inflater.inflate(R.layout.f_user_forgetpass, null)
    initData()
    initViews()
    return wrapRootView(rootView)!!
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onNavigationClick() {

  }

  open fun initViews() {
    bindRootClick()
    emailET = this.findView(R.id.forget_email)
    emailET.addValidator(NonEmptyValidator(""))
    emailET.addValidator(EmailValidator(context))
    // fill last email
    val lastEmail = ServiceLocator.getUserManager().getEmail()
    emailET.setText(lastEmail, TextView.BufferType.NORMAL)

    val nextBtn = this.findButton(R.id.forget_next)
    nextBtn.setOnClickAvoidRepeat {
      // The code request is sent only when every validator on the email field passes.
      if (validateEditTexts(emailET)) {
        sendVerifyCode()
      }
    }
  }

  open fun initData() {

  }

  private fun sendVerifyCode() {
    this.showDefaultProgress()

    val emailAddress = emailET.text.toString().trim()
    // The request is only issued while the fragment has a context.
    context?.let {
      val request = WebOtherVertifyCodeRequest(emailAddress)
      it.webOtherVertifyCodeQuery(request, object : ResultCallback<DefaultResponse> {
        override fun onResult(defaultBack: DefaultResponse) {
          // The reply can arrive after the fragment is detached; returning early avoids touching
          // the activity, and in that case the progress is not dismissed here.
          if (!isAttached()) {
            return
          }
          // The cast requires the host to be UserForgetPassActivity and throws otherwise.
          if (defaultBack.success) {
            (activity as UserForgetPassActivity).showStep2(emailAddress)
          } else {
            this@UserForgetPass1Fragment.checkErrorResponse(defaultBack)
          }

          this@UserForgetPass1Fragment.dismissProgress()
        }
      })
    }

  }

}
