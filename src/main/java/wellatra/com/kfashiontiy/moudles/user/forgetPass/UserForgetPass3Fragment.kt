/*
 * Final recovery screen showing a happy-face icon and a button that closes the activity with
 * RESULT_OK. initData runs before initViews when the view is created, and the fragment keeps no
 * state of its own.
 */
package wellatra.com.kfashiontiy.moudles.user.forgetPass

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.findButton
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.moudles.base.BaseFragment

class UserForgetPass3Fragment : BaseFragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    rootView = inflater.inflate(R.layout.f_user_forgetpass3, null)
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
    val imageView = this.findView<ImageView>(R.id.forget_success)
    // The icon is drawn at size 68 in the fragment's y_text_desc color.
    imageView.setImageDrawable(createIcon(Ionicons.Icon.ion_happy, 68, getFragmentColor(R.color.y_text_desc)))

    val loginBtn = this.findButton(R.id.forget_next)
    loginBtn.setOnClickAvoidRepeat {
      // The null-safe calls skip both steps when the fragment is no longer attached to an
      // activity.
      activity?.setResult(Activity.RESULT_OK)
      activity?.finish()
    }
  }

  open fun initData() {

  }

}
