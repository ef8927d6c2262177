/*
 * Drives the fragment extension isTokenPeriodInvalid through the token cache. The app is started
 * and given a user holding a token, and the period is set to one hour. A response stamped now
 * passes the check, and one stamped a full period ago fails it.
 */
package wellatra.com.kfashiontiy.extra

import android.app.Application
import androidx.fragment.app.Fragment
import app.session.ServiceLocator
import app.startup.core.AppInitializer
import com.ixlenor.falibrary.entry.user.UserInfo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TokenPeriodInvalidTest {

    @Test
    fun expiredOnceThePeriodHasPassed() {
        AppInitializer.from(RuntimeEnvironment.getApplication()).start()
        ServiceLocator.getUserManager().setUserInfo(UserInfo().apply { userToken = "token" })
        val tokens = ServiceLocator.getTokenCache()
        tokens.setPeriod(3_600_000L)
        val fragment = Fragment()

        tokens.setResponseTimestamp(System.currentTimeMillis())
        assertFalse(fragment.isTokenPeriodInvalid {})

        // Two clock reads fall between the stamp and the check, so the elapsed time is at least
        // 3,600,000 ms. That shows an age equal to the period already counts as expired.
        tokens.setResponseTimestamp(System.currentTimeMillis() - 3_600_000L)
        assertTrue(fragment.isTokenPeriodInvalid {})
    }
}
