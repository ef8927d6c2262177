/*
 * Shows the time left until an end time as separate hour, minute and second digits, and is visible
 * only inside the start–end window. startCountdown stores both times in seconds and posts a
 * message to the inner Handler. Each message runs updateCountdown, which posts the next one.
 * Attaching to a window restarts this loop, and detaching removes the pending message.
 */
package wellatra.com.kfashiontiy.moudles.activity

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlenor.fawholesale.R
import java.util.Calendar

class DateCounterView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var contentView: View? = null
    private var context: Context? = null
    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * Countdowns with this many hours or more left stay hidden. The default of 1000 matches the
     * three hour digits, which can show at most 999.
     */
    var minDisplayHour = 1000

    var hourFirst: TextView? = null
    var hourSecond: TextView? = null
    var hourThird: TextView? = null
    var minuteFirst: TextView? = null
    var minuteSecond: TextView? = null
    var secondFirst: TextView? = null
    var secondSecond: TextView? = null
    var delayHandler: CountdownHandler? = null


    init {
        initViews(context)
    }

    inner class CountdownHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            updateCountdown()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // delayHandler is null until startCountdown runs, so nothing starts early. The check also
        // avoids starting a second loop when a tick is already queued.
        if (delayHandler?.hasMessages(1) == false) {
            delayHandler?.sendEmptyMessage(1)
        }
    }

    override fun onDetachedFromWindow() {
        delayHandler?.removeMessages(1)
        super.onDetachedFromWindow()
    }

    // Re-schedules itself and shows the time left until endTime (both in seconds)
    private fun updateCountdown() {
        // This is scheduled before the visibility checks, so the early returns below still keep
        // the loop alive.
        delayHandler?.sendEmptyMessageDelayed(1, 400)
        val calendar = Calendar.getInstance()
        val currentTime = calendar.timeInMillis / 1000

        // Both out-of-window cases hide the view. Ticking continues, so the view reappears once
        // currentTime enters the range.
        if (startTime >= currentTime) {
            visibility = View.GONE
            return
        } else if (endTime <= currentTime) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }

        // Example: 3725 seconds left gives hour 1, minute 2 and second 5.
        val totalSecondsLeft = endTime - currentTime
        val hour = totalSecondsLeft / 3600

        if (hour >= minDisplayHour) {
            visibility = View.GONE
            return
        }

        val minute = (totalSecondsLeft % 3600) / 60
        val second = totalSecondsLeft % 60

        setHours(hour.toInt())
        setMinute(minute.toInt())
        setSecond(second.toInt())
    }

    private fun initViews(context: Context) {
        this.context = context
        val layoutInflater = LayoutInflater.from(context)
        contentView = layoutInflater.inflate(R.layout.f_acitivity_datecounter, null)
        // -1 and -2 mean MATCH_PARENT width and WRAP_CONTENT height.
        addView(contentView, LinearLayout.LayoutParams(-1, -2))
        hourFirst = contentView?.findViewById(R.id.datecounter_hour_1) as TextView
        hourSecond = contentView?.findViewById(R.id.datecounter_hour_2) as TextView
        hourThird = contentView?.findViewById(R.id.datecounter_hour_3) as TextView
        minuteFirst = contentView?.findViewById(R.id.datecounter_minute_1) as TextView
        minuteSecond = contentView?.findViewById(R.id.datecounter_minute_2) as TextView
        secondFirst = contentView?.findViewById(R.id.datecounter_secound_1) as TextView
        secondSecond = contentView?.findViewById(R.id.datecounter_secound_2) as TextView
        visibility = View.GONE
    }

    // startTime and endTime are in milliseconds
    fun startCountdown(startTime: Long, endTime: Long, minDisplayHour: Int = 1000) {
        // When both times are zero, no handler is created. The view stays hidden, and attaching to
        // a window does not start ticking.
        if (startTime == 0L && endTime == 0L) {
            return
        }
        delayHandler = CountdownHandler()
        this.startTime = startTime / 1000
        this.endTime = endTime / 1000
        this.minDisplayHour = minDisplayHour
        // The first refresh comes 500 ms later, and updateCountdown then schedules one every 400
        // ms.
        delayHandler?.sendEmptyMessageDelayed(1, 500)
    }

    private fun setHours(hours: Int) {
        // The hundreds digit appears only from 100 hours on. For example, 125 shows 1, 2, 5, while
        // 7 hides that digit and shows 0, 7.
        if (hours >= 100) {
            hourFirst?.text = "" + hours / 100
            hourFirst?.visibility = View.VISIBLE
        } else {
            hourFirst?.visibility = View.GONE
        }
        if (hours >= 10) {
            hourSecond?.text = "" + hours % 100 / 10
        } else {
            hourSecond?.text = "0"
        }
        hourThird?.text = "" + hours % 10


    }

    private fun setMinute(minutes: Int) {
        minuteFirst?.text = "" + minutes / 10
        minuteSecond?.text = "" + minutes % 10
    }

    private fun setSecond(seconds: Int) {
        secondFirst?.text = "" + seconds / 10
        secondSecond?.text = "" + seconds % 10
    }
}
