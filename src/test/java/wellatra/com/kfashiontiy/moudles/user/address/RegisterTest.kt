/*
 * Signs up a new account through the sign-in screen's menu and follows it to the activation form.
 * It then checks the server's record and the session, and finally signs in with the chosen
 * password.
 */
package wellatra.com.kfashiontiy.moudles.user.address

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.session.ServiceLocator
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.moudles.user.AccountTest
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.widgets.edittext.PasswordMaterialEditText

/** Sign up from the sign-in screen's menu, then the activation form (the sign-up form pops back to the sign-in screen). */
class RegisterTest : AccountTest() {

    @Test
    fun signsUpWithTheDoubleHashedPasswordThenOpensTheActivationForm() {
        val screen = openSignIn()
        // Item 0 of the sign-in screen's options menu opens the sign-up form.
        shadowOf(screen).clickMenuItem(0)
        idleUntil("the sign-up form") { top(screen) is UserRegisterFragment }
        view<EditText>(screen, R.id.register_name).setText("Cora")
        view<EditText>(screen, R.id.register_name2).setText("Lane")
        // The email address goes into this field.
        view<EditText>(screen, R.id.social_tools_facebook).setText("cora@example.com")
        view<PasswordMaterialEditText>(screen, R.id.login_password).materialET.setText("secret9")
        view<View>(screen, R.id.btn_register).performClick()

        // Right after the click, the sign-in screen has started the activation form, marked by
        // US_ACTIVIE in its usCode extra, and has set RESULT_OK.
        assertEquals(USetting.US_ACTIVIE, started(screen).getSerializableExtra("usCode"))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        idleUntil("back on the sign-in screen it was opened from") { top(screen) is UserLoginFragment }
        assertEquals("Cora", server.user("cora@example.com")["userFirstName"].asString)
        assertEquals(110, ServiceLocator.getUserManager().getUserInfo()!!.userState)
        signIn("cora@example.com", "secret9") // the server holds md5(md5(password))
    }
}
