/*
 * Uses Robolectric's clock to check that AvoidRepeatClickListener counts a first click, drops one
 * 200 ms later and counts one after a further DEFAULT_WINDOW_MS.
 */
package app.common.base.widget.click

import android.app.Application
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AvoidRepeatClickListenerTest {

    @Test
    fun secondClickInsideTheWindowIsDropped() {
        var clicks = 0
        val view = View(RuntimeEnvironment.getApplication())
        view.setOnClickListener(object : AvoidRepeatClickListener() {
            override fun onAvoidRepeatClick(clickedView: View) {
                clicks++
            }
        })

        view.performClick()
        // ShadowSystemClock moves the clock Robolectric reports, so the window passes without real
        // waiting.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200))
        view.performClick()
        assertEquals(1, clicks)

        // The third click comes a full window after the dropped click and 200 ms more after the
        // counted one, so it lies outside the window measured from either.
        ShadowSystemClock.advanceBy(Duration.ofMillis(AvoidRepeatClickListener.DEFAULT_WINDOW_MS))
        view.performClick()
        assertEquals(2, clicks)
    }
}
