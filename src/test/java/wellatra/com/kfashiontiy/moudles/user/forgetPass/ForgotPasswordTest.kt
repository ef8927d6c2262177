/*
 * Runs the forgot-password flow against the test server for an account registered directly there.
 * It covers the email step, the code step with its resend countdown, the new password and the
 * success dialog, and then signs in with the new password.
 */
package wellatra.com.kfashiontiy.moudles.user.forgetPass

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.moudles.user.AccountTest
import wellatra.com.kfashiontiy.widgets.edittext.PasswordMaterialEditText

/** Forgot password from the sign-in screen: the emailed code (resent after the 60 s countdown), then a new password. */
class ForgotPasswordTest : AccountTest() {

    @Test
    fun resetsThePasswordWithTheEmailedCode() {
        server.registerAccount("ann@example.com", "secret1")
        val login = openSignIn()
        view<View>(login, R.id.forget_password).performClick()
        val screen = start<UserForgetPassActivity>(started(login))

        view<EditText>(screen, R.id.forget_email).setText("ann@example.com")
        view<View>(screen, R.id.forget_next).performClick()
        idleUntil("step 2") { top(screen) is UserForgetPass2Fragment }
        val firstCode = server.lastVerifyCode("ann@example.com")
        assertNotNull(firstCode)

        val resend = view<Button>(screen, R.id.forgot_resend)
        // The resend button stays off while the countdown runs; passTime moves the clock the full
        // 60 s to turn it on.
        assertFalse(resend.isEnabled)
        passTime(60_000)
        assertTrue(resend.isEnabled)
        resend.performClick()
        idleUntil("the countdown again") { !resend.isEnabled }
        // There are two code requests: one from the email step and one from the resend.
        assertEquals(2, server.requests().count { it == "others/safeQueryVerifyCode" })

        // The latest code, the one sent by the resend, is typed in.
        view<EditText>(screen, R.id.forgot_code).setText(server.lastVerifyCode("ann@example.com"))
        view<PasswordMaterialEditText>(screen, R.id.forget_password).materialET.setText("brandnew7")
        view<View>(screen, R.id.forget_next).performClick()
        // Waits for a shown dialog whose view tree holds the success text.
        idleUntil("the done dialog") { shownDialog()?.let { texts(it.window!!.decorView).contains("RESET SUCCESSFULLY") } == true }
        shownDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("the screen closes") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        signIn("ann@example.com", "brandnew7")
    }
}
