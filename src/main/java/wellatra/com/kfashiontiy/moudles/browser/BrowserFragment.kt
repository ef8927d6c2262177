/*
 * Shows a web page in an AgentWeb view whose URL and title come from a BrowserBundle read through
 * PrefExtra. onCreateView inflates the layout, loads the bundle and sets up a toolbar with a
 * translated title. onViewCreated then builds the AgentWeb view, loads htmlUrl and registers a
 * JsBridge for page scripts. A custom WebViewClient catches the configured PayPal callback scheme,
 * closes the page and posts a TiyPaypalResult on the event bus. Pause, resume and destroy are
 * passed on to AgentWeb's web lifecycle.
 */
package wellatra.com.kfashiontiy.moudles.browser

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.LinearLayout
import com.ixlenor.falibrary.apks.AppSettings
import com.ixlenor.falibrary.utils.JsonUtils
import com.ixlenor.fawholesale.R
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebConfig
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.browser.jsbridge.JsBridge
import wellatra.com.kfashiontiy.moudles.order.TiyPaypalResult
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import app.event.bus.core.live.LiveBus
import java.io.Serializable

class BrowserFragment : BaseFragment() {
    /**
     * The toolbar listener set in initViews calls this only after AgentWeb reports no page history
     * to go back through.
     */
    override fun onNavigationClick() {
        popBackStackOrFinish()
    }

    /**
     * Of these fields, only htmlUrl and title are read in this fragment.
     */
    class BrowserBundle(
        var isWebUrl: Boolean,
        var htmlUrl: String,
        var htmlContent: String,
        var title: String
    ) : Serializable

    /**
     * Passes progress changes unchanged to the base client.
     */
    private class ProgressChromeClient internal constructor() : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }

    private lateinit var mBundle: BrowserBundle

    private lateinit var mAgentWeb: AgentWeb

    private val chromeClient = ProgressChromeClient()

    /**
     * The string-URL overload, page-start and request-interception overrides all defer to the base
     * class; only the request-based shouldOverrideUrlLoading adds behavior.
     */
    private val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: String?
        ): Boolean {
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?
        ) {
            super.onPageStarted(view, url, favicon)
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            return super.shouldInterceptRequest(view, request)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // Both values are null when the request or its URL is null; the scheme check then
            // fails and the base class handles the load.
            val scheme = request?.url?.scheme
            val host = request?.url?.host

            // PayPal callback: close the page and publish the result carried in the host
            if (scheme == AppSettings.config.siteInfo.paypalCallbackFlag) {
                view?.stopLoading()
                popBackStackOrFinish()
                host?.let {
                    // The result fields come from the URL host split by JsonUtils.splitParams; the
                    // first two parts become the TiyPaypalResult arguments.
                    val params = JsonUtils.splitParams(host)
                    LiveBus.post(
                        TiyPaypalResult::class.java,
                        TiyPaypalResult(
                            params[0],
                            params[1]
                        )
                    )
                }
                // Returning true tells the WebView not to load the callback URL itself.
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = (inflater.inflate(R.layout.f_browser, null))
        // mBundle must be loaded here because onViewCreated, which runs after onCreateView
        // returns, reads mBundle.htmlUrl.
        loadBundle()
        initViews()
        return rootView!!
    }

    override fun onDestroyView() {
        mAgentWeb.webLifeCycle.onDestroy()
        // The AgentWeb disk cache is cleared each time this view is destroyed, so no cached page
        // resources outlive it.
        AgentWebConfig.clearDiskCache(context)
        super.onDestroyView()
    }

    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val parent =
            findView(R.id.webview_parent) as LinearLayout
        // LayoutParams(-1, -1) is MATCH_PARENT for both width and height, so the web view fills
        // webview_parent; the default indicator uses the primary color.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(parent, LinearLayout.LayoutParams(-1, -1))
            .useDefaultIndicator(getFragmentColor(this, R.color.colorPrimary))
            .setWebChromeClient(chromeClient)
            .setWebViewClient(webViewClient)
            .createAgentWeb()
            .ready().go(mBundle.htmlUrl)
        // Page scripts reach the bridge methods through the global name JS2Android, for example
        // JS2Android.openProduct(id).
        mAgentWeb.jsInterfaceHolder
            .addJavaObject(
                "JS2Android",
                JsBridge(requireContext())
            )
    }

    fun loadBundle() {
        context?.let {
            mBundle = PrefExtra.getBrowser(it)
        }
    }

    fun initViews() {
        // If the translation callback gives null, the untranslated bundle title is shown.
        val translationThread = TranslationCaches.smallCache
        translationThread.translateText(
            mBundle.title
        ) { translated ->
            super.initToolBarWithTitle(translated ?: mBundle.title, true)?.setNavigationOnClickListener(
                fun(_: View?) {
                    // back() returns false when the web view has no history left; only then does
                    // the click leave the fragment.
                    if (!mAgentWeb.back()) {
                        onNavigationClick()
                    }
                }
            )
        }

    }
}
