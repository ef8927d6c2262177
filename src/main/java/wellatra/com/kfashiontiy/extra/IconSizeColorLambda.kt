package wellatra.com.kfashiontiy.extra

import com.mikepenz.iconics.IconicsDrawable

/**
 * Applies the color and then the size to the drawable, the same pair of calls createIcon makes.
 */
internal class IconSizeColorLambda(private val color: Int, private val size: Int) : (IconicsDrawable) -> Unit {
    override fun invoke(drawable: IconicsDrawable) {
        com.mikepenz.iconics.utils.c.g(drawable, color)
        com.mikepenz.iconics.utils.b.a(drawable, size)
    }
}
