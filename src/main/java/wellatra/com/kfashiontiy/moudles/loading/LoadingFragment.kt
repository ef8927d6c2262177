/*
 * Runs the startup loading screen: it shows the logo, version and welcome text, signs out a
 * Facebook user whose stored id is not all digits, and then loads base info and tags through a
 * fragment-scoped LoadingViewModel. The ViewModel drives the screen by posting commands on
 * loadingState. observeState turns each command into one of five actions: an error view with a
 * retry action, a delayed re-query, storing base info, opening UpdateFragment for a result, or
 * handing off to the host activity. When UpdateFragment returns RESULT_OK, loading resumes with
 * the version check switched off.
 */
package wellatra.com.kfashiontiy.moudles.loading

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.session.ResultKeys
import app.session.ServiceLocator
import com.blankj.utilcode.util.AppUtils
import com.facebook.login.LoginManager
import com.ixlenor.falibrary.apks.AppSettings
import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.fawholesale.R
import com.google.firebase.auth.FirebaseAuth
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getScreenHeight
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.styleEmptyView
import wellatra.com.kfashiontiy.firebase.remoteconfig.TFRemoteConfigUtils
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.base.EmptyViewHelper
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.widgets.empty.MoEmptyView
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class LoadingFragment : BaseFragment() {

    var emptyView: MoEmptyView? = null
    private var progressBar: MaterialProgressBar? = null
    /**
     * Created on first access and scoped to this fragment, so every handler here shares one
     * ViewModel state (upToDate, versionCheckEnabled, requestCode).
     */
    val loadingFgVM by lazy {
        ViewModelProviders.of(this).get(LoadingViewModel::class.java)
    }

    override fun initImmersionBar() {
        initStatusBar()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = (
            LayoutInflater.from(this.context).inflate(R.layout.f_loading, null)
        )
        // Loading starts inside initViews, before observeState registers the observer on
        // loadingState.
        initData()
        initViews()
        observeState()
        return rootView
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only RESULT_OK for the ViewModel's requestCode counts. UpdateFragment sends it when the
        // user dismisses a non-forced update, so base info is loaded again with the version check
        // off and upToDate set, which later lets finishLoading hand off.
        if (resultCode == Activity.RESULT_OK && requestCode == loadingFgVM.requestCode) {
            loadingFgVM.versionCheckEnabled = false
            loadingFgVM.upToDate = true
            progressBar?.visibility = View.VISIBLE
            loadingFgVM.loadBaseInfo()
        }
    }

    open fun initData() {
        TFRemoteConfigUtils.checkServiceStatus(this)
    }

    open fun initViews() {
        progressBar = findView(R.id.loading_progress)
        emptyView = findView(R.id.loading_empty)
        findView<AppCompatImageView>(R.id.loading_logo_img).also { logoView ->
            val appSetting = AppSettings.accessor
            logoView.setImageResource(appSetting.loadingPage.logoId)
            findView<TextView>(R.id.loading_version).also {
                it.text = "Version ${AppUtils.getAppVersionName()}"
            }
            val welcomeText = appSetting.loadingPage.logoTitle
            findView<TextView>(R.id.loading_welcome).also {
                it.text = welcomeText
                it.visibility = if (welcomeText.isNotEmpty()) View.VISIBLE else View.GONE
            }

            // Both branches end in loadInitialData; an invalid session only adds a sign-out first.
            val hasLogin = isSessionValid()
            if (hasLogin) {
                loadInitialData()
            } else {
                logout()
            }


        }
    }

    private fun isSessionValid(): Boolean {
        val loginMethod = ServiceLocator.getUserManager().getLoginMethod()
        val userInfo = ServiceLocator.getUserManager().getUserInfo()
        // Non-Facebook logins are always valid. For Facebook, a missing id also counts as valid,
        // and a present id must be digits only: "10234" passes, while "abc1" or an empty string
        // fails.
        return if (loginMethod != UserInfo.UserLoginMethod.UserLoginMethodFacebook) {
            true
        } else {
            //对于Facebook用户, 检查到id不合法就退出用户
            val userId: String? = userInfo?.userOpenId
            userId?.run {
                Regex("[0-9]+").matches(userId)
            } ?: true
        }
    }

    private fun loadInitialData() {
        loadingFgVM.active = isAttached()
        loadingFgVM.loadBaseInfo()
        loadingFgVM.loadTags()
    }

    /**
     * Clears the app session, Firebase Auth and the Facebook SDK login in turn, then still loads
     * data as a signed-out user.
     */
    private fun logout() {
        ServiceLocator.getUserManager().logout()
        FirebaseAuth.getInstance().signOut()
        LoginManager.getInstance().logOut()

        loadInitialData()
    }

    fun observeState() {
        // Bound to the view lifecycle, so updates stop once the view is destroyed; commands other
        // than these five are ignored.
        loadingFgVM.loadingState.observe(viewLifecycleOwner, Observer { command ->
            when (command) {
                ResultKeys.showErrorMsg -> showErrorMsg()
                ResultKeys.skipToNextPage -> finishLoading()
                ResultKeys.requeryBaseInfo -> requeryBaseInfo()
                ResultKeys.storeBaseInfo -> storeBaseInfo()
                ResultKeys.starForResult -> startForResult(UpdateFragment(), loadingFgVM.requestCode)
            }
        })
    }

    private fun showErrorMsg() {
        loadingFgVM.bindInfoTo(this)
        progressBar?.visibility = View.GONE
        val text0 = this.getStringById(R.string.loading_hint_invalid_connection)
        val text1 = this.getStringById(R.string.loading_hint_check_internet)
        val text2 = this.getStringById(R.string.loading_hint_retry_now)
        // The translated map is keyed by the original strings, so each lookup uses text0 to text2,
        // and the empty view is styled and shown only when this callback runs. The top padding is
        // a third of the screen height, e.g. 640 px on a 1920 px screen.
        TranslationCaches.largeCache.translate(listOf(text0, text1, text2)) { hashMap ->
            emptyView = styleEmptyView(emptyView)
            emptyView?.apply {
                setPadding(0, getScreenHeight() / 3, 0, 0)
                setTitle(hashMap[text0])
                setMsg(hashMap[text1])
                setAction(hashMap[text2], EmptyViewHelper.EmptyViewClickListener {
                    retry()
                })
                showDefault()
            }
        }
    }

    private fun finishLoading() {
        progressBar?.visibility = View.GONE
        // The call requires the host to be LoadingActivity; the cast throws otherwise. If
        // upToDate is false, the screen stays here with the progress bar hidden.
        if (loadingFgVM.upToDate) {
            (activity as LoadingActivity).handleDynamicLink()
        }
    }

    fun requeryBaseInfo() {
        // Waits 2000 ms before asking the ViewModel for base info again.
        postDelayedHandler(2000L) {
            loadingFgVM.loadBaseInfo()
        }
    }

    fun retry() {
        emptyView?.hide()
        progressBar?.visibility = View.VISIBLE
        // finishLoading runs right after startLoad, so the progress bar is hidden again and the
        // hand-off happens only if upToDate is already true.
        loadingFgVM.startLoad()
        finishLoading()
    }

    fun storeBaseInfo() {

        loadingFgVM.applyBaseInfo()
    }

    override fun onNavigationClick() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun getGuideKey() = "HAS_FIRST_LOADING_38"

    }
}
