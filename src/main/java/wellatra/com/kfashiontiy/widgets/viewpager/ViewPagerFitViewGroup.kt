/*
 * A ViewPager that treats an IllegalArgumentException from the base touch interception as a
 * refusal to intercept rather than a crash.
 */
package wellatra.com.kfashiontiy.widgets.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class ViewPagerFitViewGroup : ViewPager {

    /**
     * Requires a non-null AttributeSet, so there is no context-only constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // swallow the error and do not intercept this event
        }

        return false
    }
}
