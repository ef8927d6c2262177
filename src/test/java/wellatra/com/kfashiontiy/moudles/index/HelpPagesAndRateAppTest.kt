/*
 * Checks where the Me tab's help and rate entries, and the terms link on the sign-in screen, take
 * the user. The help entry and the terms link must open a BrowserActivity whose WebView loaded the
 * expected URL under the expected toolbar title. The rate entry must send a market intent for this
 * app's own package.
 */
package wellatra.com.kfashiontiy.moudles.index

import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.ixlenor.falibrary.apks.AppSettings
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.user.UserActivity

class HelpPagesAndRateAppTest : MeTabTest() {

    @Test
    fun theHelpPageOpensInTheBrowser() {
        val index = openMeTab()
        index.findViewById<View>(R.id.user_guide).performClick()
        val browser = followStart<BrowserActivity>(index)
        idleUntil("the page") { webView(browser) != null }
        assertEquals("https://docs.shop.example/help/faq", shadowOf(webView(browser)).lastLoadedUrl)
        assertEquals("FAQ", browser.findViewById<TextView>(R.id.toolbarTitle).text.toString())
    }

    @Test
    fun theTermsOpenInTheBrowserFromSignIn() {
        val index = openMeTab()
        index.findViewById<View>(R.id.btn_login).performClick()
        val login = followStart<UserActivity>(index)
        val terms = login.findViewById<TextView>(R.id.login_terms_condition)
        // Waits until the terms text is a Spanned with a ClickableSpan, then calls the first
        // span's onClick directly, as a tap on the link would.
        idleUntil("the terms link") { terms.text is Spanned && (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java).isNotEmpty() }
        (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java)[0].onClick(terms)
        val browser = followStart<BrowserActivity>(login)
        idleUntil("the page") { webView(browser) != null }
        // The expected URL is read from AppSettings rather than written out, so the check follows
        // whatever termsOfUse holds.
        assertEquals(AppSettings.accessor.loginPage.termsOfUse, shadowOf(webView(browser)).lastLoadedUrl)
        assertEquals("Terms and Conditions", browser.findViewById<TextView>(R.id.toolbarTitle).text.toString())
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
        // Searches depth-first from the decor view: a WebView is returned as soon as it is met, a
        // ViewGroup's children are searched in order, and null comes back when there is none.
        fun find(v: View): WebView? = v as? WebView ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(browser.window.decorView)
    }
}
