package app.core.common.display

import android.content.Context
import android.view.View

/**
 * Gives every view the same width in pixels. A view not yet laid out in a parent (no layout
 * params) is left as it is.
 */
fun setWidthAll(context: Context?, width: Int, vararg views: View) {
    for (view in views) {
        val params = view.layoutParams ?: continue
        params.width = width
        view.layoutParams = params
    }
}
