/*
 * Hosts a BrowserFragment that shows either a web page or HTML content, configured from this
 * activity's intent extras. Callers build the intent with newIntent or createIntentFromId.
 * onCreate then reads the extras back in loadBrowserFragment, packs them into a BrowserBundle and
 * passes it on through setBrowser before adding the fragment.
 */
package wellatra.com.kfashiontiy.moudles.shop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.ActivityExtra
import wellatra.com.kfashiontiy.extra.getStringOrEmpty
import wellatra.com.kfashiontiy.extra.setBrowser
import wellatra.com.kfashiontiy.moudles.base.BaseActivity
import wellatra.com.kfashiontiy.moudles.browser.BrowserFragment

class BrowserActivity : BaseActivity() {
    fun setupViews() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before the layout is set.
        ActivityExtra.setSlideTransition(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        setupViews()

        loadBrowserFragment()
    }

    fun loadBrowserFragment() {
        // A missing extra falls back to false or "". A null title or url from newIntent also reads
        // back as "", because Bundle.getString returns the default for a null value.
        val isWeb = intent.extras?.getBoolean(isWebExtraKey) ?: false
        val url = intent.extras?.getString(urlExtraKey, "") ?: ""
        val htmlContent = intent.extras?.getString(contentExtraKey, "") ?: ""
        val title = intent.extras?.getString(titleExtraKey, "") ?: ""
        val browserBundle = BrowserFragment.BrowserBundle(isWeb, url, htmlContent, title)
        // The fragment is created without arguments, so its configuration is handed over through
        // setBrowser before the fragment is added.
        setBrowser(browserBundle)
        replaceFragment(R.id.fragment_id, BrowserFragment())
    }

    companion object {
        private val urlExtraKey = "Bundle_URL"
        private val titleExtraKey = "Bundle_TITLE"
        private val contentExtraKey = "Bundle_Content"
        private val isWebExtraKey = "Bundle_isWeb"

        /**
         * Always marks the page as web and never sets the content extra, so intents built here
         * load with empty htmlContent.
         */
        fun newIntent(context: Context?, title: String?, url: String?): Intent {
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra(urlKey, url)
            intent.putExtra(titleKey, title)
            intent.putExtra(isWebKey, true)
            return intent
        }

        val titleKey: String
            get() = titleExtraKey
        val urlKey: String
            get() = urlExtraKey
        val isWebKey: String
            get() = isWebExtraKey

        /**
         * Resolves the title from a string resource id, then delegates to newIntent.
         */
        fun createIntentFromId(context: Context?, res: Int, url: String?): Intent {
            val title = getStringOrEmpty(context, res)
            return newIntent(context, title, url)
        }
    }
}
