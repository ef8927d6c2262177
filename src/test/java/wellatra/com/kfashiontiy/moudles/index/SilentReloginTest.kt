/*
 * Checks the re-login the app runs when it starts with a stored account. With a good stored
 * password it signs in again and then refreshes cart rules, the unread chat count and cards. With
 * a refused password it clears the account and the unread count. Each test signs in first, so an
 * account and password are stored before the app starts.
 */
package wellatra.com.kfashiontiy.moudles.index

import android.view.View
import app.session.ServiceLocator
import com.ixlenor.falibrary.utils.MD5Utils
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.moudles.user.AccountTest
import wellatra.com.kfashiontiy.utils.LoginHelper

/** The silent re-login the app runs as it starts (utils/LoginHelper.loginIfNeeded from IndexActivity). */
class SilentReloginTest : AccountTest() {

    @Test
    fun signsInAgainWithTheStoredPasswordThenRefreshesCartRulesUnreadCountAndCards() {
        signIn()
        val oldToken = ServiceLocator.getUserManager().getUserInfo()!!.userToken
        server.postChatReply("ann@example.com", "Hello again")
        openApp()
        idleUntil("the refreshes") {
            // containsAll ignores order, so all four requests only need to have been sent by now,
            // in any order.
            server.requests().containsAll(listOf("user/safeEmailLogin", "cartV35/safeQueryCartItems",
                "chat/queryUnreadTotal", "user/safeQueryBankCards"))
        }
        // A new token shows that the start signed in again rather than reusing the stored session.
        assertNotEquals(oldToken, ServiceLocator.getUserManager().getUserInfo()!!.userToken)
        idleUntil("the cart's full-cut rules") { ServiceLocator.getFullCutCache().rules.size == 2 }
        // One reply was posted above, so the stored unread count should be 1.
        idleUntil("the unread count") { PrefExtra.getChatMsgNum(app) == 1 }
    }

    @Test
    fun aRefusedSignInClearsTheAccount() {
        signIn()
        val user = ServiceLocator.getUserManager().getUserInfo()!!
        // The stored hash is replaced by one for another password, in the same double-MD5 form, so
        // the server refuses the sign-in at start.
        user.passWord = MD5Utils.md5(MD5Utils.md5("changed-elsewhere"))
        ServiceLocator.getUserManager().setUserInfo(user)
        PrefExtra.setChatMsgNum(app, 3)
        val index = openMeTab()
        idleUntil("the account is cleared") { ServiceLocator.getUserManager().getUserInfo() == null }
        // The unread count set to 3 above must be reset to 0 along with the account.
        assertEquals(0, PrefExtra.getChatMsgNum(app))
        idleFor(200)
        assertEquals(View.VISIBLE, meTab(index).requireView().findViewById<View>(R.id.f_user_header_unsign).visibility)
    }

    @Test
    fun aHelperWithNoScreenSendsNothingAndLeavesTheNextSignInFree() {
        signIn()
        LoginHelper(null).loginIfNeeded { }
        openApp()
        // Two safeEmailLogin requests in all: the helper with no screen adds none, and the start's
        // own re-login still goes out.
        idleUntil("the start's sign-in") { server.requests().count { it == "user/safeEmailLogin" } == 2 }
    }
}
