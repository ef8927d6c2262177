/*
 * Runs body only when AvoidRepeatClickListener calls onAvoidRepeatClick, leaving repeat-click
 * filtering to that class.
 */
package wellatra.com.kfashiontiy.extra

import android.view.View
import app.common.base.widget.click.AvoidRepeatClickListener

fun View.setOnClickAvoidRepeat(body: () -> Unit) {
    setOnClickListener(object : AvoidRepeatClickListener() {
        override fun onAvoidRepeatClick(clickedView: View) {
            body()
        }
    })
}
