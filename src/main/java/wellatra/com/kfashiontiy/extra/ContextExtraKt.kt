/*
 * Context extension helpers for dp conversion, English plural forms, price text, icons, tinted
 * drawables and styled toasts. The price helpers share the top-level cachedCurrency:
 * formatLocalPrice reloads it from CurrencyCache on every call, isUsdCurrency loads it only while
 * it is null, and formatUsdPrice calls isUsdCurrency first and then reads whatever value is
 * cached. Every toast helper builds a Toast and hands it to showStyledToast.
 */
package wellatra.com.kfashiontiy.extra

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.store.CurrencyCache
import com.ixlenor.falibrary.entry.KCurrency
import com.ixlenor.falibrary.utils.NumberUtils
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeDp

/**
 * Null means no currency was available; isUsdCurrency then counts as USD and formatLocalPrice
 * falls back to a US$ string.
 */
var cachedCurrency: KCurrency? = null

fun Context.dpToPx(dp: Float): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 is 7.5 + 0.5 =
    // 8.0, giving 8.
    return ((dp * scale) + 0.5f).toInt()
}

fun Context.pluralize(unit: String): String {
    return when {
        // A vowel before the final y keeps the y (day gives days); the checks run in order, so
        // this case must come before the plain y case.
        unit.endsWith("ay") || unit.endsWith("ey") || unit.endsWith("iy") || unit.endsWith("oy") || unit.endsWith("uy") -> unit + "s"
        // city gives cities.
        unit.endsWith("y") -> unit.substring(0, unit.length - 1) + "ies"
        // box gives boxes and potato gives potatoes.
        unit.endsWith("s") || unit.endsWith("x") || unit.endsWith("ch") || unit.endsWith("sh") || unit.endsWith("o") -> unit + "es"
        else -> unit + "s"
    }
}

private fun Context.showStyledToast(toast: Toast) {
    try {
        // When Toast.view is null the styling is skipped and the toast still shows. The first
        // child is cast to TextView; if that cast or the font load throws, the exception is
        // printed and show() is skipped because it sits in the same try.
        toast.view?.let { view ->
            (view as ViewGroup).getChildAt(0).apply {
                this as TextView
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                val typeface = ResourcesCompat.getFont(this@showStyledToast, R.font.font_regular)
                setTypeface(typeface)
            }
        }
        toast.show()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Context.formatLocalPrice(price: Double): String {
    cachedCurrency = CurrencyCache().current

    // Multiplies by rateValue and rounds to two places, prefixed by rateUnit; price 10.0 with
    // rateValue 7.0 gives rateUnit followed by the rounded 70. Without a currency the raw,
    // unrounded price follows US$.
    return cachedCurrency?.run {
        "$rateUnit${NumberUtils.round(NumberUtils.multiply(price, rateValue), 2)}"
    } ?: run {
        "US$$price"
    }
}

fun Context.formatUsdPrice(price: Double): String {
    // isUsdCurrency runs first, so cachedCurrency is loaded before the non-USD branch prints the
    // USD price, an ≈ sign and the converted local amount.
    return when (isUsdCurrency()) {
        true -> "US$" + "$price"
        else -> "US$" + "$price" + " \u2248 " + "${cachedCurrency?.rateUnit}${NumberUtils.round(NumberUtils.multiply(price, cachedCurrency?.rateValue ?: 0.0), 2)}"
    }
}

fun Context.isUsdCurrency(): Boolean {
    if (cachedCurrency == null) {
        cachedCurrency = CurrencyCache().current
    }
    // A null currency counts as USD; the name comparison is case-sensitive.
    return cachedCurrency == null || cachedCurrency?.rateName.equals("USD")
}

fun Context.createIconDrawable(
    icon: IIcon,
    size: Int,
    color: Int
): IconicsDrawable {
    val drawable = IconicsDrawable(this, icon)
    drawable.apply {
        colorInt = color
        sizeDp = size
    }
    return drawable
}

fun Context.getStringRes(@StringRes id: Int): String {
    return resources.getString(id)
}

fun Context.getTintedDrawable(@DrawableRes id: Int, tintColor: String): Drawable? {
    return ContextCompat.getDrawable(this, id)?.let { drawable ->
        DrawableCompat.wrap(drawable)?.apply {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse; a
            // missing resource returns null.
            DrawableCompat.setTint(this, Color.parseColor(tintColor))
        }
    }
}

fun Context.tintDrawable(drawable: Drawable?, color: Int): Drawable? {
    return drawable?.let { d ->
        val wrapped = DrawableCompat.wrap(d).mutate()
        DrawableCompat.setTint(wrapped, color)
        wrapped
    }
}

fun Context.showToast(@StringRes stringRes: Int) {
    val toast = Toast.makeText(this, getStringRes(stringRes), Toast.LENGTH_SHORT)
    showStyledToast(toast)
}

fun Context.showToast(info: String) {
    val toast = Toast.makeText(this, info, Toast.LENGTH_SHORT)
    showStyledToast(toast)
}

fun Context.showLongToast(info: String) {
    val toast = Toast.makeText(this, info, Toast.LENGTH_LONG)
    showStyledToast(toast)
}

/*
 * The same helpers for callers that pass the context first, e.g. dpToPx(context, 8f).
 */
@JvmName("dpToPxOf")
fun dpToPx(context: Context, dp: Float): Int = context.dpToPx(dp)

@JvmName("createIconDrawableOf")
fun createIconDrawable(context: Context, icon: IIcon, size: Int, color: Int): IconicsDrawable =
    context.createIconDrawable(icon, size, color)
