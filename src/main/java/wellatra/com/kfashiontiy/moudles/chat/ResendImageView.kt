/*
 * An ImageView that loads a rotation animation with a linear interpolator when it is constructed.
 * hide stops any running animation and makes the view invisible while keeping its place in the
 * layout.
 */
package wellatra.com.kfashiontiy.moudles.chat

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import com.ixlenor.fawholesale.R

class ResendImageView(context: Context, attrs: AttributeSet) : ImageView(context, attrs) {
    /**
     * Loaded in init; callers can start it on this view, and stopAnimation clears it again.
     */
    var operatingAnim: Animation? = null

    private fun initAnimation() {
        operatingAnim = AnimationUtils.loadAnimation(context, R.anim.view_rotate)
        val lin = LinearInterpolator()
        // A linear interpolator keeps the animation at a constant rate instead of easing in and
        // out.
        operatingAnim?.setInterpolator(lin)
    }

    fun hide() {
        this.stopAnimation()
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        this.visibility = View.INVISIBLE
    }

    fun stopAnimation() {
        clearAnimation()
    }

    init {
        initAnimation()
    }
}
