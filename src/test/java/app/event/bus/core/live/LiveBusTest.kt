/*
 * Observes the int channel CHAT_UNREAD_NEW through LiveBus with a resumed lifecycle owner, then
 * posts 3 and checks that exactly that one value arrives.
 */
package app.event.bus.core.live

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveBusTest {

    /**
     * A bare LifecycleOwner whose state the test sets directly, so no activity is needed.
     */
    private class ActiveOwner : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle = registry
    }

    @Test
    fun postedValueReachesAnActiveObserver() {
        val owner = ActiveOwner()
        owner.registry.currentState = Lifecycle.State.RESUMED
        val received = mutableListOf<Int>()
        LiveBus.observeInt(owner, "CHAT_UNREAD_NEW") { received.add(it) }

        LiveBus.post("CHAT_UNREAD_NEW", 3)
        // Runs any work the post queued on the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(3), received)
    }
}
