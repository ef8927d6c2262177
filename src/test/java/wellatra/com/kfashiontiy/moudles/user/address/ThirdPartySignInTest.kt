/*
 * Checks Google, Facebook and Apple sign-in from the sign-in screen. Each test sets the account
 * the Firebase side will report, taps the provider's button, feeds back the provider's result
 * where one is needed, and then asserts through one shared helper. That helper waits for the
 * sign-in screen to close. It checks that the session and the server record both carry the
 * provider's id as the open id, and that the activation form was started next.
 */
package wellatra.com.kfashiontiy.moudles.user.address

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import app.session.ServiceLocator
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.fawholesale.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.moudles.user.AccountTest
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity

/**
 * Google, Facebook and Apple sign-in from the sign-in screen, through the sign-in stand-ins (the provider's
 * answer is the host's part: the test's own account), then user/safeThirdsLogin. A new account is not activated
 * yet, so the activation form opens next.
 */
class ThirdPartySignInTest : AccountTest() {

    @After
    fun noProviderAccount() {
        // testAccount is static, so it is cleared after each test to keep one test's account out
        // of the next.
        FirebaseAuth.testAccount = null
    }

    private fun assertSignedInWith(screen: UserActivity, method: UserInfo.UserLoginMethod, openId: String) {
        idleUntil("the sign-in screen closes") { screen.isFinishing }
        val user = ServiceLocator.getUserManager().getUserInfo()!!
        assertEquals(method, user.userLoginType)
        assertEquals(openId, user.userOpenId)
        assertEquals(openId, server.user("bob@example.com")["userOpenid"].asString)
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(USetting.US_ACTIVIE, next.getSerializableExtra("usCode"))
    }

    @Test
    fun google() {
        FirebaseAuth.testAccount = FirebaseUser("fb-uid-1", "Bob Stone", "bob@example.com", Uri.parse("http://127.0.0.1/bob.png"))
        val screen = openSignIn()
        view<View>(screen, R.id.login_google).performClick()
        val signIn = shadowOf(screen).nextStartedActivityForResult
        // The account is built from JSON with an expiry one hour ahead in seconds (now/1000 +
        // 3600), so it is still valid; its id 108001, not the Firebase uid fb-uid-1, is the open
        // id expected below.
        val account = GoogleSignInAccount.zab("""{"id":"108001","tokenId":"google-id-token","email":"bob@example.com",
            "displayName":"Bob Stone","expirationTime":"${System.currentTimeMillis() / 1000 + 3600}","grantedScopes":[],
            "obfuscatedIdentifier":"o108001"}""")
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        assertSignedInWith(screen, UserInfo.UserLoginMethod.UserLoginMethodGoogle, "108001")
    }

    @Test
    fun facebook() {
        // An account without a photo.
        FirebaseAuth.testAccount = FirebaseUser("fb-uid-2", "Bob Stone", "bob@example.com", null)
        val screen = openSignIn()
        view<View>(screen, R.id.login_facebook).performClick()
        val login = shadowOf(screen).nextStartedActivityForResult
        // The login must use LoginManager's request code, since CallbackManager routes a result to
        // its handler by that code.
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, login.requestCode)
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, LoginManager.createTestLoginResult("fb-token", "10002"))
        assertSignedInWith(screen, UserInfo.UserLoginMethod.UserLoginMethodFacebook, "10002")
    }

    @Test
    fun apple() {
        FirebaseAuth.testAccount = FirebaseUser("apple-sub-3", "Bob Stone", "bob@example.com", null)
        val screen = openSignIn()
        view<View>(screen, R.id.login_apple).performClick()
        // No activity result is fed back here, and the open id is the Firebase uid itself.
        assertSignedInWith(screen, UserInfo.UserLoginMethod.UserLoginMethodApple, "apple-sub-3")
    }
}
