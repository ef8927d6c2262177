package wellatra.com.kfashiontiy.moudles.index

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity

class HelpPagesAndRateAppTest : MeTabTest() {

    @Test
    fun theHelpPageOpensInTheBrowser() {
        val index = openMeTab()
        index.findViewById<View>(R.id.user_guide).performClick()
        val browser = followStart<BrowserActivity>(index)
        idleUntil("the page") { webView(browser) != null }
        assertEquals("https://docs.shop.example/help/faq", shadowOf(webView(browser)).lastLoadedUrl)
        assertEquals("FAQ", browser.findViewById<android.widget.TextView>(R.id.toolbarTitle).text.toString())
    }

    @Test
    fun rateTheAppOpensItsStorePage() {
        val index = openMeTab()
        index.findViewById<View>(R.id.user_rate).performClick()
        val store = shadowOf(index).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=${app.packageName}"), store.data)
    }

    private fun webView(browser: BrowserActivity): WebView? {
        fun find(v: View): WebView? = v as? WebView ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(browser.window.decorView)
    }
}
