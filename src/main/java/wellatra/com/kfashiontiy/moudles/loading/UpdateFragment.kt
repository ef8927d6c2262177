/*
 * Shows details of the latest app version and lets the user open its download link. onCreateView
 * starts the version query and then binds the views. When a successful response arrives while the
 * fragment is attached, setVersionParams sets the toolbar, the forceUpdate flag, the HTML release
 * notes and the update button. A non-forced update can be dismissed from the toolbar or the back
 * key once the web history is used up; this logs an event and returns RESULT_OK to the caller
 * before popping. A forced update keeps the user here and shows a toast instead.
 */
package wellatra.com.kfashiontiy.moudles.loading

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import com.ixlenor.falibrary.analysis.TEventUpdate
import com.ixlenor.falibrary.entry.others.AppVersion
import com.ixlenor.falibrary.web.api.webQueryVersionDetail
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.others.version.AppVersionResponse
import com.ixlenor.falibrary.widgets.webview.MoWebView
import com.ixlenor.fawholesale.R
import com.gyf.immersionbar.ImmersionBar
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class UpdateFragment : BaseFragment() {

    /**
     * Stays false until a response says otherwise, so before the version loads, the back key
     * dismisses this screen.
     */
    private var forceUpdate: Boolean = false
    lateinit var mProgressBar: MaterialProgressBar
    lateinit var mWebViewParent: ViewGroup
    lateinit var mWebView: MoWebView
    lateinit var updateBtn : Button
    private lateinit var barView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = (
            LayoutInflater.from(activity).inflate(R.layout.f_loading_update, null)
        )
        // The query is sent before the views are bound. setVersionParams uses the lateinit views,
        // so its callback must arrive after bindViews.
        loadVersion()
        bindViews()

        return rootView
    }

    override fun initImmersionBar() {
        barView =  findView(R.id.bar_view)
        ImmersionBar.with(this)
            .keyboardEnable(false)
            .titleBar(barView)
            .init()
    }

    private fun setVersionParams(version: AppVersion?) {
        version?.let {
            // Only a value of exactly 1 forces the update; !forceUpdate is also passed as the
            // toolbar's second argument.
            forceUpdate = version.getForceUpdate() == 1
            super.initToolBarWithTitle(version.getVersionName() ?: "", !forceUpdate).also { toolbar ->
                //goes back in the web view if possible, otherwise calls onNavigationClick()
                toolbar?.setNavigationOnClickListener {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack()
                    } else {
                        onNavigationClick()
                    }
                }
            }
            // A forced update hides the container that holds the web view.
            if (forceUpdate) {
                mWebViewParent.visibility = View.GONE
            } else {
                mWebViewParent.visibility = View.VISIBLE
            }
            // The HTML is loaded with a null base URL, so relative links in it have no base to
            // resolve against.
            it.getHtmlContent()?.also { content ->
                mWebView.loadDataWithBaseURL(
                    null, content,
                    "text/html", "UTF-8", null
                )
            }
            updateBtn.setOnClickAvoidRepeat {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(it.getUrl())
                if(!TextUtils.isEmpty(it.getUrl())){
                    startActivity(intent)
                }
            }
        }
    }



    private fun setupWebView() {
        // Returning false lets the WebView load tapped links itself instead of handing them to
        // another app.
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return false
            }
        }
        mWebView.webChromeClient = ProgressChromeClient()
    }


    open fun loadVersion() {
        checkVersion()
    }

    open fun bindViews() {
        mWebViewParent = findView(R.id.webView_top)
        mWebView = findView(R.id.webView)
        mProgressBar = findView(R.id.webView_progress)
        updateBtn = findView(R.id.version_update)
        setupWebView()
    }

    private fun checkVersion() {
        context?.also {
            it.webQueryVersionDetail(object : ResultCallback<AppVersionResponse> {
                override fun onResult(response: AppVersionResponse) {
                    // Responses that arrive after the fragment detached are dropped, and a failed
                    // response leaves the screen at its defaults.
                    if (!isAttached()) return
                    if (response.success) {
                        setVersionParams(response.appVersion)
                    }
                }
            })
        }
    }

    override fun onNavigationClick() {
        // Logs the update_not event, then returns RESULT_OK with an empty Bundle, which
        // LoadingFragment takes as the signal to continue loading.
        TEventUpdate.update_not.commit(activity)
        setFragmentResult(Activity.RESULT_OK, Bundle())
        pop()
    }


    override fun onBackPressedSupport(): Boolean {
        // Always consumes the back key: web history first, then dismissal when the update is not
        // forced, otherwise a translated hint toast.
        return when {
            mWebView.canGoBack() -> {
                mWebView.goBack()
                true
            }
            !forceUpdate -> {
                onNavigationClick()
                true
            }
            else -> {
                showTranslatedToast(getStringById(R.string.update_hint))
                true
            }
        }
    }

    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Shows the bar for any partial load, e.g. 40, and hides it once the page reports 100.
            if (newProgress == 100) {
                this@UpdateFragment.mProgressBar.visibility = View.GONE
            } else {
                this@UpdateFragment.mProgressBar.visibility = View.VISIBLE
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
