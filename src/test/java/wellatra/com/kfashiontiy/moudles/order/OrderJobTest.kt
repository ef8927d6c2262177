package wellatra.com.kfashiontiy.moudles.order

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixlenor.falibrary.entry.order.TiyOrder
import com.ixlenor.falibrary.entry.user.BankCard
import com.ixlenor.falibrary.entry.user.UserAddress
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.api.CartRequests
import com.ixlenor.falibrary.web.api.WebOrderFacade
import com.ixlenor.falibrary.web.bankcard.BankCardRequest
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.order2.OrderProductsResponse
import com.ixlenor.falibrary.web.order2.OrderSubmitRequest
import com.ixlenor.falibrary.web.cartinfo.CartTotalResponse
import com.ixlenor.falibrary.web.parse.request.AddressRequest
import com.ixlenor.fawholesale.R
import com.ixlenor.fawholesale.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import wellatra.com.kfashiontiy.moudles.index.IndexActivity
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import java.net.HttpURLConnection
import java.net.URL

/**
 * Base of the checkout and order job tests: the app opened from its launcher, and what the user did before the job
 * (a cart, an address, a card, orders) made through the app's own requests.
 */
abstract class OrderJobTest : ServerTest() {
    protected val email = "ann@example.com"

    /** The app from its launcher, on the given tab. */
    protected fun openApp(tab: Int): IndexActivity {
        val index = openApp()
        index.findViewById<BottomNavigationView>(R.id.bottombar_google).selectedItemId = tab
        return index
    }

    /** The Me tab's "Orders": the order list screen. */
    protected fun openOrders(): OrdersActivity {
        val index = openApp(R.id.index_bottom_user)
        idleUntil("the Me tab") { index.findViewById<View>(R.id.user_orders)?.isShown == true }
        index.findViewById<View>(R.id.user_orders).performClick()
        return followStart(index)
    }

    /** Puts 12 red S of the first dress into the signed-in user's cart through the app's add-to-cart request. */
    protected fun fillCart() {
        addToCart("p1", "RED", "S", 12)
    }

    /** Saves a card for the user as the bank card screen does (the app caches it on start-up). */
    protected fun addCard(number: String = "4242424242424242") {
        val card = BankCard().apply { cardId = "card-1"; cardHolderName = "Ann Lee"; cardNumber = number; cardValidPeriod = "12/30" }
        await<BaseResponse<*>> { CardApi.addBankCard(app, BankCardRequest(card)) { r -> it.onResult(r) } }
    }

    /**
     * An order of 12 dresses (US$132) with its address and shipping chosen (DHL, US$48), left unpaid as a user does who
     * leaves the checkout at the payment step; with [twoProducts], 4 linen dresses more (US$72, less US$10 off from
     * US$200: US$194, DHL US$72). Returns its id.
     */
    protected fun placeUnpaidOrder(twoProducts: Boolean = false): String {
        val orderId = if (twoProducts) placeOrderOfTwo() else server.placeOrder(email, "p1", 12)
        val address = UserAddress().apply {
            addressId = "addr-1"; userFullName = "Ann Lee"; userPhoneNumber = "5550100"; countryName = "United States"
            countryCode = "US"; state = "California"; cityName = "Los Angeles"; postalCode = "90001"; streetAddress = "1 Main St"
        }
        await<BaseResponse<*>> { CardApi.addShippingAddress(app, AddressRequest(address)) { r -> it.onResult(r) } }
        val (goods, fee) = if (twoProducts) 194.0 to 72.0 else 132.0 to 48.0
        val shipping = OrderSubmitRequest().setShippingInfo(orderId, fee, goods, goods + fee, "addr-1", "", "ship-dhl", "dhl-1",
            300, 0.0, "", "", 100)
        await<BaseResponse<*>> { WebOrderFacade.placeOrderStep2(app, shipping) { r -> it.onResult(r) } }
        return orderId
    }

    /** 12 dresses and 4 linen dresses put in the cart and ordered through the checkout's first step, as the cart tab sends it. */
    private fun placeOrderOfTwo(): String {
        fillCart()
        addToCart("p2", "WHITE", "S", 4)
        var cart: CartTotalResponse? = null
        CartRequests.webCartQuery(app) { cart = it }
        idleUntil("the cart") { cart != null }
        var placed: OrderProductsResponse? = null
        WebOrderFacade.webPlaceOrderStep1(app, OrderSubmitRequest().setCheckoutInfo(cart!!.getCartProducts(), 194.0, null, "")) { placed = it }
        idleUntil("the new order") { placed != null }
        assertEquals(0, placed!!.errorCode)
        return placed!!.orderId!!
    }

    /** An order placed and paid by card, then shipped by the carrier. Returns its id. */
    protected fun placeShippedOrder(twoProducts: Boolean = false): String {
        val orderId = placeUnpaidOrder(twoProducts)
        server.acceptPayments(true)
        val card = BankCard().apply { cardNumber = "4242424242424242" }
        val total = server.order(orderId)["orderPayShould"].asDouble
        val pay = OrderSubmitRequest().setPayInfo("tok_4242_1", orderId, TiyOrder.OrderPayWay.OrderPayWayStripe, total, total,
            card.cardNumber, card)
        await<BaseResponse<*>> { WebOrderFacade.placeOrderStep3(app, pay) { r -> it.onResult(r) } }
        server.shipOrder(orderId)
        return orderId
    }

    private fun <T : BaseResponse<*>> await(call: (ResultCallback<T>) -> Unit) {
        var reply: T? = null
        call(ResultCallback { reply = it })
        idleUntil("the reply") { reply != null }
        assertTrue(reply!!.errorMessage, reply!!.isSuccess)
    }

    /**
     * The PayPal page in the app's browser: as a WebView would, it loads the approve URL from the server and hands the
     * address the page redirects to (the app's PayPal scheme) to the WebViewClient the app installed.
     */
    protected fun approvePayPal(checkout: Activity) {
        val browser = followStart<BrowserActivity>(checkout)
        val web = findWebView(browser.window.decorView)!!
        val page = URL(shadowOf(web).lastLoadedUrl).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        val redirect = Uri.parse(page.getHeaderField("Location"))
        page.disconnect()
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = redirect
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        idleUntil("the browser closed") { browser.isFinishing }
    }

    private fun findWebView(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findWebView(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /** The order list's first order row, once it is shown. */
    protected fun firstOrderRow(orders: OrdersActivity): View {
        val rows = topOf<OrderListFragment>(orders).requireView().findViewById<RecyclerView>(R.id.order_list_recycler)
        idleUntil("the order row") { rows.childCount > 0 && rows.getChildAt(0).findViewById<View>(R.id.order_list_item_parent) != null }
        return rows.getChildAt(0)
    }

    /** The dialog showing now, with its message. */
    protected fun shownDialog(): AlertDialog {
        idleUntil("a dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    protected val AlertDialog.message: String get() = findViewById<TextView>(android.R.id.message)?.text.toString()

    /** Presses the dialog's positive button. */
    protected fun AlertDialog.confirm() {
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleFor(50)
    }
}
