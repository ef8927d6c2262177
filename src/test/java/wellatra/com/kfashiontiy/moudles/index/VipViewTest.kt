package wellatra.com.kfashiontiy.moudles.index

import android.view.View
import android.widget.ImageView
import com.ixlenor.falibrary.utils.MD5Utils
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.user.EmailRegisterRequest
import com.ixlenor.falibrary.web.user.UserInfoResponse
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.moudles.user.address.UserActivieFragment
import wellatra.com.kfashiontiy.moudles.user.address.UserLoginFragment

class VipViewTest : MeTabTest() {

    @Test
    fun signedOutTheVipBannerLeadsToSignIn() {
        val index = openMeTab()
        index.findViewById<View>(R.id.user_membership_info).performClick()
        val login = followStart<UserActivity>(index)
        idleUntil("the sign-in screen") { login.topFragment is UserLoginFragment }
    }

    @Test
    fun aMemberNotYetVipGetsTheActivationForm() {
        var joined: UserInfoResponse? = null
        // Bob is registered through the app's own API with the password hashed twice with MD5, and
        // the callback's result is waited for before signing in.
        CardApi.registerEmail(app, EmailRegisterRequest("bob@example.com", MD5Utils.md5(MD5Utils.md5("secret2")), "Bob", "Ray", ""), ResultCallback { joined = it })
        idleUntil("the new account") { joined != null }
        signIn("bob@example.com", "secret2")
        val index = openMeTab()
        // Not yet a VIP, so the VIP block is hidden.
        assertEquals(View.GONE, index.findViewById<View>(R.id.user_vip_ly).visibility)
        index.findViewById<View>(R.id.user_membership_info).performClick()
        val next = shadowOf(index).nextStartedActivity
        // usCode US_ACTIVIE selects the activation form.
        assertEquals(USetting.US_ACTIVIE, next.getSerializableExtra("usCode"))
        val form = start<UserActivity>(next)
        idleUntil("the activation form") { form.topFragment is UserActivieFragment }
    }

    @Test
    fun aRefusedRequestIsShownAsRefused() {
        server.registerAccount("ann@example.com", "secret1")
        server.refuseVip("ann@example.com")
        signIn()
        val index = openMeTab()
        // The label's first line, the text before " \n", must match the refused string.
        assertEquals(app.getString(R.string.user_vip_state_reject), texts(index.findViewById(R.id.user_membership_info)).first().substringBefore(" \n"))
    }

    @Test
    fun aVipOpensTheRebatePage() {
        signIn()
        val index = openMeTab()
        // For a VIP the membership entry is hidden and the VIP block is shown in its place.
        assertEquals(View.GONE, index.findViewById<View>(R.id.user_membership_info).visibility)
        assertEquals(View.VISIBLE, index.findViewById<View>(R.id.user_vip_ly).visibility)
        // A positive intrinsic width means the badge holds a drawable with a real size.
        assertTrue("the VIP badge draws its picture", index.findViewById<ImageView>(R.id.user_vip_icon).drawable.intrinsicWidth > 0)
        index.findViewById<View>(R.id.user_yearend_rebate).performClick()
        val page = shadowOf(index).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, page.component!!.className)
        val uid = server.user("ann@example.com")["useId"].asString
        assertEquals("https://www.shop.example/rebate.html?uid=$uid", page.getStringExtra(BrowserActivity.urlKey))
    }
}
