/*
 * Opens the app from a dynamic link for each link type and checks which screen the index starts
 * and what it stores. open() builds the link, lets the package manager pick the one activity that
 * matches it, starts that activity and follows it to the index. It then returns the next intent
 * the index started. Each test checks the target activity class and the values the router left in
 * the intent's extras or in the app's preferences.
 */
package wellatra.com.kfashiontiy.moudles.loading

import android.content.Intent
import android.net.Uri
import app.session.StoreHolder
import com.ixlenor.falibrary.entry.KCategory
import com.ixlenor.fawholesale.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Test
import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.extra.getProductDetailParam
import wellatra.com.kfashiontiy.moudles.activity.ActivitiesActivity
import wellatra.com.kfashiontiy.moudles.category.CategoryActivity
import wellatra.com.kfashiontiy.moudles.index.IndexActivity
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopActivity
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity

/** A dynamic link opens the app at the loading screen, which hands the link on to the index and its router. */
class OpenFromLinkTest : ServerTest() {

    /** A tap on the dynamic link: the host resolves the manifest's link filter and starts it; returns what the index opens. */
    private fun open(deepLink: String): Intent {
        // Marking the guide as seen lets the loading screen go on to the index rather than the
        // guide.
        StoreHolder.instance().put(LoadingFragment.getGuideKey(), true)
        // The deep link is carried, encoded, as the link query parameter of the dynamic link.
        val link = Uri.parse("https://link.shop.example/").buildUpon().appendQueryParameter("link", deepLink).build()
        val view = Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)
        // single() fails the test unless exactly one activity of the app answers the browsable
        // view intent.
        view.setClassName(app, app.packageManager.queryIntentActivities(view, 0).single().activityInfo.name)
        return started(followStart<IndexActivity>(start<LoadingActivity>(view)))
    }

    @Test
    fun type101OpensTheProduct() {
        // The product id and colour of type 101 are read back from the app's stored product detail
        // parameter, not from the intent.
        val next = open("https://www.shop.example/products?type=101&productId=p2&colorCode=red")
        assertEquals(ShopActivity::class.java.name, next.component!!.className)
        assertEquals("p2", app.getProductDetailParam()!!.productId)
        assertEquals("red", app.getProductDetailParam()!!.colorCode)
    }

    @Test
    fun type201OpensTheActivity() {
        val next = open("https://www.shop.example/activity?type=201&activityId=act-summer")
        assertEquals(ActivitiesActivity::class.java.name, next.component!!.className)
        // The activity id is checked in the stored activity info, the same way as the product
        // above.
        assertEquals("act-summer", PrefExtra.getActivityInfo(app)!!.activityId)
    }

    @Test
    fun type202OpensTheLinkInTheBrowser() {
        // The whole page address, type parameter included, is passed on unchanged as the browser's
        // URL extra.
        val page = "https://www.shop.example/news?type=202"
        val next = open(page)
        assertEquals(BrowserActivity::class.java.name, next.component!!.className)
        assertEquals(page, next.getStringExtra(BrowserActivity.urlKey))
    }

    @Test
    fun type301OpensTheOrderOfTheSignedInUser() {
        // Signs in first, so the order link is opened for a signed-in user.
        signIn()
        val next = open("https://www.shop.example/order?type=301&orderId=SO1001")
        assertEquals(UserActivity::class.java.name, next.component!!.className)
        // usCode selects the user screen's order-detail page; the order id itself is read from the
        // preferences.
        assertEquals(USetting.US_ORDER_DETAIL, next.getSerializableExtra("usCode"))
        assertEquals("SO1001", PrefExtra.getOrderDetail(app))
    }

    @Test
    fun type401OpensTheCategory() {
        val next = open("https://www.shop.example/category?type=401&classificationId=c11&level=2")
        assertEquals(CategoryActivity::class.java.name, next.component!!.className)
        // The link carries only the id and the level, so the category name checked here comes from
        // the app's side and not from the link.
        assertEquals("Dresses", (next.getSerializableExtra("category") as KCategory).categoryName)
    }
}
