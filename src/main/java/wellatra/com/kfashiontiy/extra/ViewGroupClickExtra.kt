package wellatra.com.kfashiontiy.extra

import android.view.View
import android.view.ViewGroup
import app.common.base.widget.click.AvoidRepeatClickListener

/**
 * Same as View.setOnClickAvoidRepeat, under the name the ViewGroup callers use.
 */
fun ViewGroup.setOnGroupClickAvoidRepeat(body: () -> Unit) {
    setOnClickListener(object : AvoidRepeatClickListener() {
        override fun onAvoidRepeatClick(clickedView: View) {
            body()
        }
    })
}
