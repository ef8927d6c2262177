/*
 * Checks email sign-in from the Me tab. A registered account signs in, and the app then loads bank
 * cards and the unread chat count and passes the result back to the Me tab. A wrong password shows
 * the server's message in a dialog and leaves no signed-in user. A blank email or a short password
 * is refused by the form, and the server's request list stays unchanged. `submit` fills the email
 * and password fields and taps the sign-in button.
 */
package wellatra.com.kfashiontiy.moudles.user.address

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.session.ServiceLocator
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.moudles.user.AccountTest
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.widgets.edittext.PasswordMaterialEditText

/** Email sign-in from the Me tab's sign-in button. */
class EmailSignInTest : AccountTest() {

    private fun submit(screen: UserActivity, email: String, password: String) {
        // The email goes into the view with id social_tools_facebook on the sign-in screen.
        view<EditText>(screen, R.id.social_tools_facebook).setText(email)
        view<PasswordMaterialEditText>(screen, R.id.login_password).materialET.setText(password)
        view<View>(screen, R.id.btn_login).performClick()
    }

    @Test
    fun signsInLoadsCardsAndUnreadCountAndTheMeTabShowsTheAccount() {
        server.registerAccount("ann@example.com", "secret1")
        server.postChatReply("ann@example.com", "Welcome")
        val index = openMeTab()
        tapOnMeTab(index, R.id.btn_login)
        // The sign-in intent is kept so its result can be handed back to the Me tab later.
        val login = started(index)
        val screen = start<UserActivity>(login)
        submit(screen, "ann@example.com", "secret1")
        idleUntil("the sign-in screen closes") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("ann@example.com", ServiceLocator.getUserManager().getUserInfo()!!.userEmailAddress)
        idleUntil("cards and unread count") {
            server.requests().containsAll(listOf("user/safeQueryBankCards", "chat/queryUnreadTotal"))
        }
        // No further activity was started after sign-in, which for this activated account means no
        // activation form.
        assertNull("an activated account opens no activation form", shadowOf(screen).nextStartedActivity)

        // Delivers the sign-in screen's result to IndexActivity, as the system would, so the Me
        // tab switches to its signed-in header.
        shadowOf(index).receiveResult(login, Activity.RESULT_OK, null)
        idleFor(200)
        assertEquals(View.VISIBLE, meTab(index).requireView().findViewById<View>(R.id.f_user_header_signed).visibility)
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStaysSignedOut() {
        server.registerAccount("ann@example.com", "secret1")
        val screen = openSignIn()
        submit(screen, "ann@example.com", "wrong-one")
        idleUntil("the error dialog") { shownDialog() != null }
        assertTrue(texts(shownDialog()!!.window!!.decorView).contains("Wrong account or password"))
        assertFalse(screen.isFinishing)
        assertNull(ServiceLocator.getUserManager().getUserInfo())
    }

    @Test
    fun emptyEmailOrShortPasswordIsRefusedByTheFormBeforeAnyCall() {
        val screen = openSignIn()
        // A snapshot of the requests. Equality after each submit shows that no call was made.
        val before = server.requests()
        submit(screen, "", "secret1")
        idleFor(300)
        assertEquals(before, server.requests())
        // The button takes one tap per half second. Without passing 600 ms, the second submit
        // would be ignored and prove nothing.
        passTime(600) // the button takes one tap per half second
        submit(screen, "ann@example.com", "abc")
        idleFor(300)
        assertEquals(before, server.requests())
        // The password field shows its length error because "abc" has only 3 characters.
        assertEquals("Use 6 characters or more for your password.",
            view<PasswordMaterialEditText>(screen, R.id.login_password).materialET.error.toString())
        assertFalse(screen.isFinishing)
    }
}
