/*
 * Fragment extension helpers for dp conversion, colors, drawables, screen size, tinting, dialogs
 * and toasts. The helpers that need a context fall back to a default when the fragment has none
 * (density 1, white, a transparent drawable, or 0) instead of throwing. The translated toasts send
 * the text to the cached translator and show only a non-null result through the Context toast
 * helpers.
 */
package wellatra.com.kfashiontiy.extra

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.core.graphics.toColorInt
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

fun Fragment.dpToPx(dp: Float): Int {
    // Without a context the density is 1, so 8dp gives 8.5 and then 8 pixels.
    val scale = context?.resources?.displayMetrics?.density ?: 1F
    return ((dp * scale) + 0.5f).toInt()
}

fun DialogFragment.showDialogSafely(manager: FragmentManager?, tag: String?) {
    try {
        val transaction = manager?.beginTransaction()
        // Committing while allowing state loss lets the dialog be added after state is saved, but
        // the add can then be lost on restore; a null manager does nothing.
        transaction?.add(this, tag)
        transaction?.commitAllowingStateLoss()
    } catch (ignored: IllegalStateException) {
    }
}

fun Fragment.isLollipopOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

fun Fragment.getFragmentColor(@ColorRes color: Int): Int {
    val colorWhite = "#ffffff".toColorInt()
    return if (context != null) ContextCompat.getColor(context!!, color) else colorWhite
}

fun Fragment.getFragmentDrawable(@DrawableRes id: Int): Drawable {
    // A missing resource also yields a transparent drawable.
    return if (context == null) Color.TRANSPARENT.toDrawable()
    else if (context != null) ContextCompat.getDrawable(context!!, id) ?: Color.TRANSPARENT.toDrawable() else Color.TRANSPARENT.toDrawable()
}

fun Context.getFontTypeface(@FontRes id: Int): Typeface? {
    return ResourcesCompat.getFont(this, id)
}

fun Fragment.getScreenHeight(): Int {
    // Without a context the height is 0.
    return if (context != null) requireContext().resources.displayMetrics.heightPixels else 0

}

fun Fragment.getScreenWidth(): Int {
    return if (context != null) requireContext().resources.displayMetrics.widthPixels else 0
}

fun Fragment.tintFragmentDrawable(drawable: Drawable?, color: Int): Drawable {
    return if (drawable != null) drawable.run {
        // A null drawable yields a transparent drawable rather than null.
        DrawableCompat.wrap(this).apply {
            DrawableCompat.setTint(this, color)
        }
    } else Color.TRANSPARENT.toDrawable()
}

fun Fragment.showToastResource(id: Int) {
    context?.showToast(id)
}

fun Fragment.showTranslatedToast(info: String) {
    // The context is read when the translation callback runs, so a fragment detached by then shows
    // no toast.
    TranslationCaches.cacheTranslator().translateText(info) {
        if (it != null) {
            context?.showToast(it)
        }
    }
}

fun Fragment.showTranslatedLongToast(info: String) {
    TranslationCaches.cacheTranslator().translateText(info) {
        if (it != null) {
            context?.showLongToast(it)
        }
    }
}

fun <T> Fragment.orDefault(value: T?, default: T): T {
    return value ?: default
}

/*
 * The same helpers for callers that pass the fragment first, e.g. getFragmentColor(this, id).
 */
@JvmName("dpToPxOf")
fun dpToPx(fragment: Fragment, dp: Float): Int = fragment.dpToPx(dp)

@JvmName("getFragmentColorOf")
fun getFragmentColor(fragment: Fragment, @ColorRes color: Int): Int = fragment.getFragmentColor(color)

@JvmName("showTranslatedToastOf")
fun showTranslatedToast(fragment: Fragment, info: String) = fragment.showTranslatedToast(info)
