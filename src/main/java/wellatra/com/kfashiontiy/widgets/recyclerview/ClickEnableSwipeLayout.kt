package wellatra.com.kfashiontiy.widgets.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Whole touch streams are swallowed while isRefreshing is true, so children get no clicks either.
 */
class ClickEnableSwipeLayout(mContext: Context, mAttrs: AttributeSet?) :
    SwipeRefreshLayout(mContext, mAttrs) {
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        //while isRefreshing reports true, consume the event without dispatching it
        if (isRefreshing) {
            return true
        } else {
            return super.dispatchTouchEvent(ev)
        }
    }
}
