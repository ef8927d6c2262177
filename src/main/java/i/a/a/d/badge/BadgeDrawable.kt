/*
 * Draws a text label inside a filled, optionally outlined oval over a fixed icon bitmap and
 * returns the result as a new drawable. The Builder resolves resource IDs to colors and pixel
 * sizes, converts the icon to a bitmap and fills every unset option with a default.
 * createBadgeDrawable then widens the canvas by the margin, draws the icon, gets the oval's place
 * from getBadgeBounds and paints oval, border and text in that order, so each later layer covers
 * the earlier ones.
 */
package i.a.a.d.badge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.view.Gravity

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import wellatra.com.kfashiontiy.extra.dpToPx
import com.ixlenor.fawholesale.R

/**
 * Sizes here are pixel values already resolved by the Builder; margin adds one margin to the
 * output width and two to its height, and is subtracted from the badge's horizontal adjustment.
 */
class BadgeDrawable private constructor(
    private val context: Context,
    private val textColor: Int,
    private val backgroundColor: Int,
    private val borderColor: Int,
    private val borderWidth: Float,
    private val badgeSize: Float,
    private val gravity: Int,
    private val offset: Float,
    private val icon: Bitmap,
    private val hasBorder: Boolean,
    maxCount: Int,
    private val margin: Int
) {
    /**
     * Every field stays null until its setter runs, so build can tell which options were left out
     * and default only those.
     */
    class Builder(private val context: Context) {
        private var icon: Bitmap? = null
        private var textColor: Int? = null
        private var backgroundColor: Int? = null
        private var borderColor: Int? = null
        private var borderWidth: Float? = null
        private var badgeSize: Float? = null
        private var gravity: Int? = null
        private var offset: Float? = null
        private var hasBorder: Boolean? = null
        private var maxCount: Int? = null
        private var margin:Int? = null

        // Renders a non-bitmap drawable into a bitmap of its intrinsic size
        private fun toBitmap(drawable: Drawable): Bitmap {
            // createBitmap rejects a zero or negative size, so a drawable with no intrinsic width
            // and height, such as a plain color, fails here.
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }

        fun setTextColor(res: Int) = apply { this.textColor = ContextCompat.getColor(context, res) }
        fun setBorderColor(res: Int) = apply { this.borderColor = ContextCompat.getColor(context, res) }
        /**
         * Dimension resources are read with getDimensionPixelOffset, which truncates toward zero;
         * setBadgeSize and setOffset instead take raw pixels.
         */
        fun setBorderWidth(res: Int) = apply { this.borderWidth = context.resources.getDimensionPixelOffset(res).toFloat() }
        fun setBackgroundColor(res: Int) = apply { this.backgroundColor = ContextCompat.getColor(context, res) }
        fun setGravity(gravity: Int) = apply { this.gravity = gravity }
        fun setOffset(offset: Float) = apply { this.offset = offset }
        fun setBadgeSize(size: Float) = apply { this.badgeSize = size }
        fun setBadgeSizeResource(res: Int) = apply { this.badgeSize = context.resources.getDimensionPixelOffset(res).toFloat() }
        fun setMargin(res: Int) = apply {  this.margin = context.resources.getDimensionPixelOffset(res) }
        fun setIcon(icon: Drawable) = apply {
            val drawableCompat = DrawableCompat.wrap(icon)
            // A BitmapDrawable gives its bitmap directly; any other drawable is rasterized once
            // here, so the badge shows the icon as it was at this call.
            this.icon = if (drawableCompat is BitmapDrawable) drawableCompat.bitmap else toBitmap(drawableCompat)
        }
        fun setMaxCount(maxCount: Int) = apply { this.maxCount = maxCount }
        fun setHasBorder(hasBorder: Boolean) = apply { this.hasBorder = hasBorder }

        fun build(): BadgeDrawable {
            val icon = icon ?: throw IllegalArgumentException("Badge drawable/bitmap can not be null.")
            // Defaults go through the same setters and so are stored in the builder; a second
            // build reuses them.
            if (badgeSize == null) setBadgeSizeResource(R.dimen.default_badge_size)
            if (textColor == null) setTextColor(R.color.base_badge_text_color)
            if (backgroundColor == null) setBackgroundColor(R.color.base_badge_bgcolor)
            if (borderColor == null) setBorderColor(R.color.base_badge_border_color)
            if (borderWidth == null) setBorderWidth(R.dimen.default_badge_border_size)
            if (gravity == null) setGravity(Gravity.TOP or Gravity.END)
            if (hasBorder == null) setHasBorder(true)
            if (maxCount == null) setMaxCount(99)
            if (margin == null) setMargin(R.dimen.default_badge_offset)

            return BadgeDrawable(
                context = context,
                textColor = textColor!!,
                backgroundColor = backgroundColor!!,
                borderColor = borderColor!!,
                borderWidth = borderWidth!!,
                badgeSize = badgeSize!!,
                gravity = gravity!!,
                offset = offset ?: 0.0f,
                icon = icon,
                hasBorder = hasBorder!!,
                maxCount = maxCount!!,
                margin = margin!!
            )
        }
    }

    /**
     * Places the badge square in the given rect with Gravity.apply. Example with the default
     * top-end gravity, a 48-pixel rect, badgeSize 20, offset 0, border 2 and margin 8: offset
     * becomes 2, the horizontal adjustment is 2 - 8 = -6, so the right edge lands at 48 + 6 = 54,
     * left at 34, top at 2 and bottom at 22, inside the 56-pixel-wide output bitmap.
     */
    private fun getBadgeBounds(bounds: Rect): RectF {
        // With a border the badge moves inward by the border width, leaving room for the half of
        // the stroke drawn outside the oval.
        val offset = offset + if(hasBorder) borderWidth else 0.0f
        val badgeBounds = Rect()
        Gravity.apply(gravity, badgeSize.toInt(), badgeSize.toInt(), bounds, offset.toInt() - margin, offset.toInt(), badgeBounds)
        return RectF(badgeBounds)
    }

    fun createBadgeDrawable(text:String?): Drawable {
        val resources = context.resources
        val icon = icon
        // Null or empty text skips the badge and returns the bare icon at its own size, without
        // the margin padding.
        if(text.isNullOrEmpty()){
            return BitmapDrawable(resources, icon)
        }
        val width = icon.width
        val height = icon.height
        val bitmap = Bitmap.createBitmap(width + margin, height + (2 * margin), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val srcRect = Rect(0, 0, width, height)
        // The icon is drawn one margin lower, while getBadgeBounds below is given srcRect, which
        // starts at the top of the bitmap.
        val dstRect = Rect(0,margin, width, height + margin)
        val bgPaint = Paint()

        bgPaint.apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
            textAlign = Paint.Align.CENTER
            color = backgroundColor
        }

        canvas.drawBitmap(icon, srcRect, dstRect, bgPaint)
        val bounds = getBadgeBounds(srcRect)

        canvas.drawOval(bounds, bgPaint)

        if(hasBorder){
            val borderPaint = Paint()
            borderPaint.apply {
                isAntiAlias = true
                isFilterBitmap = true
                isDither = true
                textAlign = Paint.Align.CENTER
                style = Paint.Style.STROKE
                color = borderColor
                strokeWidth = borderWidth
            }

            canvas.drawOval(bounds, borderPaint)
        }

        // Text height is 45% of the oval, so a 20-pixel badge gets 9-pixel text.
        val textSize = bounds.height()*0.45f
        val typeface = ResourcesCompat.getFont(context, R.font.font_primary)

        val textPaint = TextPaint()

        textPaint.apply {
            isAntiAlias = true
            color = textColor
            this.textSize = textSize
            this.typeface = typeface
        }

        // textPaint keeps the default left alignment, so x moves back by half the measured width
        // to center it; ascent is negative, so subtracting half of ascent plus descent puts the
        // text's vertical middle on centerY.
        canvas.drawText(text!!, (bounds.centerX() - (textPaint.measureText(text) / 2.0f)), (bounds.centerY() - ((textPaint.ascent() + textPaint.descent()) * 0.50f)), textPaint)

        return BitmapDrawable(resources, bitmap)
    }
}
