/*
 * Checks that the manifest's application class is BaseApplication and that a new process restores
 * a session stored in the Paper book named "wellatra". A second BaseApplication is attached and
 * created by hand to stand in for a restart. Afterwards the user manager must hold the saved user
 * and email, and the userinfo key must be empty.
 */
package wellatra.com.kfashiontiy.moudles.base

import android.app.Application
import android.content.Context
import app.session.ServiceLocator
import com.ixlenor.falibrary.entry.user.UserInfo
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class BaseApplicationTest {

    @Test
    fun theManifestsApplicationStartsAndRestoresASavedSession() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue("application was ${app.javaClass}", app is BaseApplication)
        // Before the restart no user is signed in, so the restore below is the only source of the
        // user.
        assertNull(ServiceLocator.getUserManager().getUserInfo())

        // A session that an earlier run left in the "wellatra" book.
        val saved = UserInfo().apply { userId = "u-7"; userEmailAddress = "ann@example.com" }
        Paper.book("wellatra").write("key_user_userinfo", saved)
        Paper.book("wellatra").write("key_user_email", "ann@example.com")

        // The process starts again: a new Application is attached and created as Android does.
        val again = BaseApplication()
        // Application.attach is not public, so it is called through reflection with the running
        // app's base context, as the framework would call it before onCreate.
        ReflectionHelpers.callInstanceMethod<Any>(Application::class.java, again, "attach",
            ClassParameter.from(Context::class.java, app.baseContext))
        again.onCreate()

        assertEquals("u-7", ServiceLocator.getUserManager().getUserInfo()?.userId)
        assertEquals("ann@example.com", ServiceLocator.getUserManager().getEmail())
        // The restored user is no longer under its old key, so reading it back falls to the null
        // default.
        assertNull(Paper.book("wellatra").read<UserInfo?>("key_user_userinfo", null))
    }
}
