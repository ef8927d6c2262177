/*
 * A reusable function object that sets an IconicsDrawable's color int and its size in dp from the
 * stored values.
 */
package wellatra.com.kfashiontiy.extra

import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeDp

internal class IconSizeColorLambda(private val color: Int, private val size: Int) : (IconicsDrawable) -> Unit {
    override fun invoke(drawable: IconicsDrawable) {
        drawable.colorInt = color
        drawable.sizeDp = size
    }
}
