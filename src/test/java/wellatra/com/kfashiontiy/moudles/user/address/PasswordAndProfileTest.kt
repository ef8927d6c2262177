/*
 * Drives the account screens opened from the Me tab against the test server. Each test signs in,
 * opens the Me tab, taps an account row and starts the UserActivity that the tap launched. The
 * checks cover the double-hashed password, what the server stores after a profile edit, the result
 * handed back to the Me tab, and a failed save that leaves the screen open.
 */
package wellatra.com.kfashiontiy.moudles.user.address

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.session.ServiceLocator
import com.ixlenor.falibrary.utils.MD5Utils
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.user.profile.UserInfoRequest
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import wellatra.com.kfashiontiy.moudles.user.AccountTest
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.widgets.edittext.PasswordMaterialEditText

/** Change password and edit profile from the Me tab's account menu. */
class PasswordAndProfileTest : AccountTest() {

    @Test
    fun changesThePassword() {
        signIn()
        val index = openMeTab()
        tapOnMeTab(index, R.id.user_password)
        val screen = start<UserActivity>(started(index))
        view<PasswordMaterialEditText>(screen, R.id.old_password).materialET.setText("secret1")
        view<PasswordMaterialEditText>(screen, R.id.new_password).materialET.setText("secret2")
        view<View>(screen, R.id.password_save).performClick()
        idleUntil("the screen closes") { screen.isFinishing }
        // The session's user must now hold md5 applied twice to the new password, the same form
        // the server keeps; the sign-in that follows checks that the server took it.
        assertEquals(MD5Utils.md5(MD5Utils.md5("secret2")), ServiceLocator.getUserManager().getUserInfo()!!.passWord)
        signIn("ann@example.com", "secret2")
    }

    @Test
    fun editsTheNameAndTheMeTabShowsIt() {
        // an age range kept on the account (set earlier through the app's profile request) survives sign-in and the edit
        signIn()
        var kept: BaseResponse<*>? = null
        // apply sets ageRange on the session's own UserInfo before it is sent, and the callback
        // keeps the response so the wait below can see the server's success.
        CardApi.updateUserInfo(app, UserInfoRequest(ServiceLocator.getUserManager().getUserInfo()!!.apply { ageRange = "25-34" }), ResultCallback { kept = it })
        idleUntil("the age range") { kept?.success == true }
        signIn()
        val index = openMeTab()
        tapOnMeTab(index, R.id.user_profile)
        val profile = started(index)
        val screen = start<UserActivity>(profile)
        view<EditText>(screen, R.id.first_name).setText("Annie")
        view<EditText>(screen, R.id.last_name).setText("Moss")
        view<View>(screen, R.id.profile_save).performClick()
        idleUntil("the screen closes") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("Annie", server.user("ann@example.com")["userFirstName"].asString)
        assertEquals("Moss", server.user("ann@example.com")["userLastName"].asString)
        assertEquals("25-34", server.user("ann@example.com")["ageRange"].asString)

        // Robolectric does not hand results back by itself, so the profile intent's RESULT_OK is
        // delivered to the index activity here; idleFor lets the Me tab redraw before its name
        // label is read.
        shadowOf(index).receiveResult(profile, Activity.RESULT_OK, null)
        idleFor(200)
        assertTrue(meTab(index).requireView().findViewById<TextView>(R.id.usernameTv).text.toString().startsWith("Annie"))
    }

    @Test
    fun aRefusedSaveClosesItsProgressAndKeepsTheScreen() {
        signIn()
        val index = openMeTab()
        tapOnMeTab(index, R.id.user_profile)
        val screen = start<UserActivity>(started(index))
        view<EditText>(screen, R.id.first_name).setText("Annie")
        view<EditText>(screen, R.id.last_name).setText("Moss")
        // Lets the screen's own start-up requests finish, so the single failure armed next hits
        // the save request.
        idleFor(300)
        server.failNextRequests(1)
        view<View>(screen, R.id.profile_save).performClick()
        // Taken right after the click, the latest dialog is the save's progress; the wait ends
        // once a newer dialog, the error, replaces it.
        val progress = ShadowDialog.getLatestDialog()
        idleUntil("the error") { ShadowDialog.getLatestDialog() !== progress }
        assertFalse(progress.isShowing)
        assertFalse(screen.isFinishing)
    }
}
