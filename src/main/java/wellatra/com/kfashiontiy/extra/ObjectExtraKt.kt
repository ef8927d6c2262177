/*
 * Null-tolerant helpers for rounding doubles, building Iconics drawables, resolving colors, and
 * reading or formatting string resources. Without a context, each helper returns null, white or
 * the empty string instead. The extension forms at the end forward to the plain functions. Their
 * @JvmName gives them distinct JVM names, since a Context? receiver compiles to the same signature
 * as the plain function's first parameter.
 */
@file:JvmName("ObjectExtraKt")

package wellatra.com.kfashiontiy.extra

import android.content.Context
import androidx.fragment.app.Fragment
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeDp
import java.math.BigDecimal

/**
 * Rounds half up through a BigDecimal built from the exact binary value, so 0.125.round(2) gives
 * 0.13, while 1.005.round(2) gives 1.0 because the double is slightly below 1.005; zero returns
 * early.
 */
fun Double.round(scale: Int): Double {
    if (this == 0.toDouble()) return 0.toDouble()
    var b = BigDecimal(this)
    b = b.setScale(scale, BigDecimal.ROUND_HALF_UP)
    return b.toDouble()
}

/**
 * Same as createIcon but with defaults of 16 dp and white, so createActionIcon(ctx, icon) gives a
 * 16 dp white drawable, and a null context gives null.
 */
fun createActionIcon(context: Context?, icon: IIcon, size: Int = 16, color: Int = Color.WHITE): IconicsDrawable? {

    if (context == null) return null
    return IconicsDrawable(context, icon).apply {
        apply {
            colorInt = color
            sizeDp = size
        }
    }
}

fun resolveColor(context: Context?, id: Int): Int {
    val default = Color.parseColor("#ffffff")
    return if (context != null) {
        ContextCompat.getColor(context, id)
    } else {
        default
    }
}

fun createIcon(context: Context?, icon: IIcon, size: Int, color: Int): IconicsDrawable? {
    if (context == null) return null
    return IconicsDrawable(context, icon).apply {
        apply {
            colorInt = color
            sizeDp = size
        }
    }
}

fun getStringOrEmpty(context: Context?, id: Int): String {
    return if (context != null) {
        context.resources.getString(id)
    } else {
        ""
    }
}

@JvmName("getStringOrEmptyOn")
fun Context?.getStringOrEmpty(id: Int): String = getStringOrEmpty(this, id)

fun formatString(context: Context?, id: Int, vararg args: Any): String {
    return if (context != null) {
        String.format(context.resources.getString(id), *args)
    } else {
        ""
    }
}

@JvmName("formatStringOn")
fun Context?.formatString(id: Int, vararg args: Any): String = formatString(this, id, *args)

/*
 * The same helpers in the other call shape callers use: on the context (context.resolveColor(id))
 * or with a fragment in place of the context (createIcon(fragment, icon, size, color)).
 */
@JvmName("resolveColorOn")
fun Context?.resolveColor(id: Int): Int = resolveColor(this, id)

@JvmName("createIconOn")
fun Context?.createIcon(icon: IIcon, size: Int, color: Int): IconicsDrawable? = createIcon(this, icon, size, color)

@JvmName("createIconFor")
fun createIcon(fragment: Fragment, icon: IIcon, size: Int, color: Int): IconicsDrawable? =
    createIcon(fragment.context, icon, size, color)
