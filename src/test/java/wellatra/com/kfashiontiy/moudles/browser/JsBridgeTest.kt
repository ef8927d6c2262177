/*
 * Loads a page from the fake server in BrowserActivity and calls the registered JS2Android object
 * the way page script would. Calling openProduct must start ShopActivity with that product's
 * detail parameter stored.
 */
package wellatra.com.kfashiontiy.moudles.browser

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.ixlenor.fawholesale.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.extra.getProductDetailParam
import wellatra.com.kfashiontiy.moudles.browser.jsbridge.JsBridge
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopActivity

/** A page in the in-app browser calls the bridge the browser registers as JS2Android. */
class JsBridgeTest : ServerTest() {

    /**
     * Searches the view tree depth first and returns the first WebView found, or null when the
     * tree has none.
     */
    private fun webView(v: View): WebView? = v as? WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    @Test
    fun aPageCallingOpenProductOpensTheProduct() {
        val browser = start<BrowserActivity>(BrowserActivity.newIntent(app, "Offers", server.baseUrl() + "/offers"))
        // Gives the browser time to create its WebView and register the interface before the
        // lookup.
        idleFor(200)
        val page = shadowOf(webView(browser.window.decorView)!!)
        (page.getJavascriptInterface("JS2Android") as JsBridge).openProduct("p3")
        // Robolectric does not launch the started activity. The test reads it off the shadow's
        // queue instead.
        assertEquals(ShopActivity::class.java.name, shadowOf(browser).nextStartedActivity.component!!.className)
        assertEquals("p3", app.getProductDetailParam()!!.productId)
    }
}
