/*
 * Shows the guide page with skip, sign-up and sign-in buttons; every path ends in goToIndex, which
 * records that the guide was seen and replaces the activity with IndexActivity. Sign-up and
 * sign-in log an analytics event and open the user screen for a result, and onActivityResult sends
 * either request code to goToIndex whatever the result code.
 */
package wellatra.com.kfashiontiy.moudles.loading

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixlenor.falibrary.analysis.TEventOther
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.findButton
import wellatra.com.kfashiontiy.extra.findTextView
import wellatra.com.kfashiontiy.extra.isLollipopOrLater
import wellatra.com.kfashiontiy.extra.setBoolean
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.index.IndexActivity
import wellatra.com.kfashiontiy.moudles.user.USetting

class GuideFragment : BaseFragment() {
    /**
     * Request codes matched in onActivityResult; 110 marks the login flow and 120 the register
     * flow.
     */
    val  loginRequestCode = 110
    val registerRequestCode = 120
    override fun onNavigationClick() {
    }

    override fun initImmersionBar() {
        initStatusBar()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code, including a cancelled one, leads to the index.
        if (requestCode == loginRequestCode || requestCode == registerRequestCode) {
            goToIndex()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = (inflater.inflate(R.layout.f_loading_guide, null))
        initData()
        initViews()
        return rootView
    }

    open fun initData() {

    }

    open fun initViews() {
        findTextView(R.id.guide_textView)
        findButton(R.id.loading_skip).setOnClickAvoidRepeat {
            goToIndex()
        }
        findButton(R.id.sign_up).let {
            it.setOnClickAvoidRepeat {
                TEventOther.first_launch_sign_up.commit(activity)
                startActivityForResultWithTransition(getUserIntent(USetting.US_REGISTER),registerRequestCode)
             }
        }
        findButton(R.id.sign_in).let {
            it.setOnClickAvoidRepeat {
                TEventOther.first_launch_sign_in.commit(activity)
                startActivityForResultWithTransition(getUserIntent(USetting.US_LOGIN),loginRequestCode)
            }
        }
    }

    fun goToIndex() {
        // This key is the one LoadingActivity.openIndex reads to choose between IndexActivity and
        // GuideActivity.
        setBoolean(LoadingFragment.getGuideKey(),true)
        startActivityWithTransition(Intent(context, IndexActivity::class.java))
        // On Lollipop and later finishAfterTransition lets the exit transition run before the
        // activity closes.
        if (isLollipopOrLater()) {
                activity?.finishAfterTransition()
        } else {
            activity?.finish()
        }
    }

}
