/*
 * Builds a notification strip from the base_widgets_notify layout: a title text plus a left and a
 * right icon. The constructor inflates the layout and assigns the lateinit views, so every setter
 * depends on that having run first. Each setter returns the same view so calls can be chained, and
 * the title text is handed to TranslationCaches.smallCache rather than set directly.
 */
package wellatra.com.kfashiontiy.widgets.notify

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

open class TiyNotifyView : LinearLayout {
    /**
     * Kept for setRightArrowIcon, which needs it for the arrow color and drawable; it is nullable
     * because the constructor accepts a null context.
     */
    private var context: Context? = null
    lateinit var titleTV: TextView
    lateinit var rightImgView: ImageView
    lateinit var leftImgView: ImageView

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context?) {
        this.context = context
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.base_widgets_notify, this)
        titleTV = inflate.findViewById(R.id.tiy_notify_title)
        // A TextView with MARQUEE ellipsize scrolls only while selected, so selecting it here lets
        // setMarquee(true) take effect with no further call.
        titleTV.isSelected = true
        rightImgView = inflate.findViewById(R.id.tiy_notify_right_icon)
        leftImgView = inflate.findViewById(R.id.tiy_notify_left_icon)
    }

    fun setTitle(title: String, color: Int = Color.WHITE, size: Float = 11f): TiyNotifyView {
        // The text goes through the translation cache instead of straight into titleTV. Size is in
        // sp, defaulting to 11sp, and color defaults to white.
        TranslationCaches.smallCache.translateView(titleTV, title)
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        titleTV.setTextColor(color)
        return this
    }

    fun setParentBackgroundColor(color: Int): TiyNotifyView {
        this.findViewById<View>(R.id.tiy_notify_parent).setBackgroundColor(color)
        return this
    }

    fun setLeftIcon(drawable: Drawable?): TiyNotifyView {
        leftImgView.visibility = View.VISIBLE
        leftImgView.setImageDrawable(drawable)
        return this
    }

    fun setRightArrowIcon(): TiyNotifyView {
        val color: Int = resolveColor(context, R.color.base_notifyview_arrow)
        // With a null context, d stays null and the right image view is still made visible, but
        // empty.
        val d: Drawable? = context?.let {
            createIconDrawable(
                it,
                Ionicons.Icon.ion_ios_arrow_forward,
                9,
                color
            )
        }
        rightImgView.visibility = View.VISIBLE
        rightImgView.setImageDrawable(d)
        return this
    }

    fun setMarquee(marquee: Boolean): TiyNotifyView {
        if (marquee) {
            titleTV.ellipsize = TextUtils.TruncateAt.MARQUEE
            titleTV.isSingleLine = true
        } else {
            titleTV.isSingleLine = false
        }
        return this
    }
}
