/*
 * Extension helpers for activities: typed view lookup, string resources, and window content
 * transitions that are applied on API 21 and above and skipped below it. ActivityExtra forwards to
 * the same transitions for callers that pass the activity.
 */
package wellatra.com.kfashiontiy.extra

import android.app.Activity
import android.os.Build
import android.transition.Fade
import android.transition.Slide
import android.view.Gravity
import android.view.View
import android.view.Window

fun <T : View> Activity.findView(idRes: Int): T {
    return findViewById<T>(idRes)
}

fun Activity.getActivityString(id: Int): String {
    return resources.getString(id)
}

fun Activity.setFadeTransition() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Window.requestFeature must run before the activity adds its content, so call these
        // transition helpers before setContentView.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        window.enterTransition = Fade()
        window.reenterTransition = Fade()
    }
}

fun Activity.setSlideTransition() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        val slide = Slide().apply { slideEdge = Gravity.RIGHT }
        window.enterTransition = slide
    }
}

/**
 * The same transitions for callers that pass the activity, e.g. ActivityExtra.setFadeTransition(this).
 */
object ActivityExtra {
    fun setFadeTransition(activity: Activity) = activity.setFadeTransition()
    fun setSlideTransition(activity: Activity) = activity.setSlideTransition()
}
