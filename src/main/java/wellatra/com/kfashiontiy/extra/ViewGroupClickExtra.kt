package wellatra.com.kfashiontiy.extra

import android.view.View
import android.view.ViewGroup
import app.common.base.widget.click.AvoidRepeatClickListener

/**
 * Same as the View version. Kotlin picks this overload for ViewGroup receivers because it is more
 * specific.
 */
fun ViewGroup.setOnClickAvoidRepeat(body: () -> Unit) {
    setOnClickListener(object : AvoidRepeatClickListener() {
        override fun onAvoidRepeatClick(clickedView: View) {
            body()
        }
    })
}
