/*
 * Edit text that paints an optional bitmap at each horizontal edge on top of the normal text
 * drawing. setIcons stores the bitmaps, passes paddingLeftAfter and paddingRightAfter to
 * setPaddings, and redraws.
 */
package wellatra.com.kfashiontiy.widgets.edittext

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

class InnerIconMaterialEditText(context: Context, attrs: AttributeSet) :
    TiyEditText(context, attrs) {

    /**
     * Set paddingLeftAfter and paddingRightAfter before calling this, because they are read only
     * here; drawablePadding is read on every draw.
     */
    fun setIcons(
        bpStart: Bitmap?,
        bpEnd: Bitmap?
    ): InnerIconMaterialEditText {
        this.startIcon = bpStart
        this.endIcon = bpEnd

        setPaddings(paddingLeftAfter, 0, paddingRightAfter, 0)
        paint.alpha = 255
        invalidate()
        return this
    }

    private var startIcon: Bitmap? = null
    private var endIcon: Bitmap? = null
    var paddingLeftAfter: Int = 0
    var paddingRightAfter: Int = 0
    var drawablePadding: Int = 0
    internal var paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * scrollX is added so the icons stay put while the text scrolls. Their top is (height - bitmap
     * height) / 1.8: for a height of 100 and a 40px icon that is 33.3, a little below the centred
     * 30.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        startIcon?.let { bmp ->
            canvas.drawBitmap(
                bmp,
                scrollX.toFloat(), ((height - bmp.height) / 1.8).toFloat(), paint
            )
        }

        endIcon?.let { bmp ->
            canvas.drawBitmap(
                bmp, (scrollX + width - bmp.width).toFloat() - drawablePadding,
                ((height - bmp.height) / 1.8).toFloat(), paint
            )
        }
    }
}
