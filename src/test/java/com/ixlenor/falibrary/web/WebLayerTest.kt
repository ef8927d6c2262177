/*
 * Drives the app's request classes (CardApi, CartRequests and WebOrderFacade) against a fresh
 * replacement server per test. start points fawholesale.api.url at the server, runs AppInitializer
 * and registers one account; stop clears the setting and stops the server. Each reply reaches a
 * ResultCallback, and await collects it by running the main looper. The tests sign in, add to and
 * read the cart, and place an order that is then read back from the server. Others check the error
 * codes for a wrong password and an unknown token.
 */
package com.ixlenor.falibrary.web

import android.app.Application
import android.os.Looper
import app.session.ServiceLocator
import app.startup.core.AppInitializer
import com.ixlenor.falibrary.entry.cart.KCartItem
import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.falibrary.utils.MD5Utils
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.api.CartRequests
import com.ixlenor.falibrary.web.api.WebOrderFacade
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.cart2.CartSubmitRequest
import com.ixlenor.falibrary.web.cartinfo.CartTotalResponse
import com.ixlenor.falibrary.web.order2.OrderProductsResponse
import com.ixlenor.falibrary.web.order2.OrderSubmitRequest
import com.ixlenor.falibrary.web.user.EmailLoginRequest
import com.ixlenor.falibrary.web.user.UserInfoResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.ReplacementServer

/** The app's request code as the screens call it, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebLayerTest {
    private val email = "ann@example.com"
    private val server = ReplacementServer.start()
    private lateinit var app: Application

    @Before
    fun start() {
        // Set first, so it is already in place when AppInitializer starts the app.
        System.setProperty("fawholesale.api.url", server.baseUrl())
        app = RuntimeEnvironment.getApplication()
        AppInitializer.from(app).start()
        // The one account every test uses; secret1 is the password signInWithCart logs in with,
        // and the wrong-password test relies on it not matching.
        server.registerAccount(email, "secret1")
    }

    @After
    fun stop() {
        System.clearProperty("fawholesale.api.url")
        server.stop()
    }

    /** Waits for the callback, running the main looper that the replies are delivered on. */
    private fun <T> await(call: (ResultCallback<T>) -> Unit): T {
        // result stays null until the callback fires, so a callback delivering null would look
        // like no reply and end in the timeout error.
        var result: T? = null
        call(ResultCallback { result = it })
        // Allows up to 10 s of real time; each round runs the queued main-looper work, then sleeps
        // 5 ms so the network reply has time to arrive.
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result ?: throw AssertionError("no callback")
    }

    private fun login(password: String): UserInfoResponse = await {
        // The password is sent as the MD5 of its MD5, the same form ServerTest.signIn uses.
        CardApi.loginByEmail(app, EmailLoginRequest(email, MD5Utils.md5(MD5Utils.md5(password))), it)
    }

    /** Signs in as the login screen does (the user is kept for the token) and puts 12 red M dresses in the cart. */
    private fun signInWithCart(): CartTotalResponse {
        val login = login("secret1")
        assertTrue(login.errorMessage, login.success)
        // The cart requests that follow depend on this stored user;
        // unknownTokenIsAnsweredWithSessionInvalid stores a user the same way, but with a token
        // the server never issued.
        ServiceLocator.getUserManager().setUserInfo(login.getUserInfo())
        // A single cart line of colour RED, size M, 12 pieces, added to product p1; the query
        // after it should show exactly this line.
        val item = KCartItem().apply { colorCode = "RED"; colorSizeCode = "M"; colorQty = 12 }
        val added = await<BaseResponse<*>> { CartRequests.addToCart(app, CartSubmitRequest().withParams(listOf(item), "p1"), it) }
        assertTrue(added.errorMessage, added.success)
        return await { CartRequests.webCartQuery(app, it) }
    }

    @Test
    fun emailSignInThenCartAddAndQuery() {
        val cart = signInWithCart()
        assertTrue(cart.success)
        // single() fails if the cart holds anything other than one product, which holds only
        // because each test has a fresh server.
        val product = cart.getCartProducts().single()
        assertEquals("p1", product.productId)
        assertEquals(12, product.cartItems.single().colorQty)
        assertEquals(12, cart.cartCount)
    }

    @Test
    fun orderIsPlacedFromTheCart() {
        val cart = signInWithCart()
        // 12 pieces take the 12+ tier price of 11.0; 132.0 is under the first full-cut threshold.
        val request = OrderSubmitRequest().setCheckoutInfo(cart.getCartProducts(), 132.0, null, "")
        val step1 = await<OrderProductsResponse> { WebOrderFacade.webPlaceOrderStep1(app, request, it) }
        assertTrue(step1.errorMessage, step1.success)
        assertEquals(0, step1.errorCode)
        // Step 1 alone records the order on the server; its stored copy must carry step 1's
        // orderId, the 132.0 total and one line of 12 pieces of p1.
        val order = server.orders(email).single().asJsonObject
        assertEquals(step1.orderId, order.get("orderId").asString)
        assertEquals(132.0, order.get("orderPayShould").asDouble, 0.001)
        val line = order.getAsJsonArray("orderPackages")[0].asJsonObject.getAsJsonArray("packageProducts")[0].asJsonObject
        assertEquals("p1", line.get("productId").asString)
        assertEquals(12, line.get("productNumber").asInt)
    }

    @Test
    fun wrongPasswordReachesTheCallbackWithTheServerError() {
        val login = login("not-the-password")
        assertFalse(login.success)
        // The server's error code and message reach the callback unchanged.
        assertEquals(ErrorCode.ERROR_MOBILE_OR_PASSWORD.code, login.errorCode)
        assertEquals("Wrong email or password", login.errorMessage)
    }

    @Test
    fun unknownTokenIsAnsweredWithSessionInvalid() {
        // There is no sign-in here: the user is made up, with a token the server does not know.
        ServiceLocator.getUserManager().setUserInfo(UserInfo().apply { userId = "u-x"; userToken = "no-such-token" })
        val cart = await<CartTotalResponse> { CartRequests.webCartQuery(app, it) }
        assertFalse(cart.success)
        assertEquals(ErrorCode.USER_SESSION_INVALID.code, cart.errorCode)
    }
}
