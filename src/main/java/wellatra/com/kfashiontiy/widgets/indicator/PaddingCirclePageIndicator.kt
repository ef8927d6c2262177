/*
 * Keeps a page indicator in step with a ViewPager in two ways. As the pager's page-change
 * listener, it moves the filled circle on each selection. As a data-set observer of the pager's
 * adapter, it re-measures and redraws when the data changes. Nothing is drawn until setViewPager
 * has been called, nor while the pager has no adapter or zero pages. The adapter registration
 * follows the window: it is dropped on detach and made again on attach once a pager is set.
 */
package wellatra.com.kfashiontiy.widgets.indicator

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A row of circles, one per page of the attached ViewPager, centred in the view; the current
 * page's circle is filled with fillColor, the others with pageColor, all outlined with
 * strokeColor. Circles are set apart by the circle padding.
 */
class PaddingCirclePageIndicator(context: Context, attrs: AttributeSet? = null) : View(context, attrs),
    ViewPager.OnPageChangeListener {

    private val pagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    /**
     * The 1 px outline width also counts toward the measured height in onMeasure.
     */
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 1f }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private var viewPager: ViewPager? = null
    private var registeredAdapter: PagerAdapter? = null
    /**
     * Index of the circle drawn with fillPaint; it is set from the pager's currentItem and from
     * onPageSelected.
     */
    private var currentPage = 0
    /**
     * Gap in pixels between neighbouring circles; it stays 0 until setCirclePaddingDp is called.
     */
    private var circlePadding = 0f

    /**
     * Defaults to 3 dp in pixels, e.g. 6f at density 2. The setter requests layout because the
     * measured height depends on the radius.
     */
    var radius: Float = 3 * resources.displayMetrics.density
        set(value) { field = value; requestLayout(); invalidate() }
    var pageColor: Int
        get() = pagePaint.color
        set(value) { pagePaint.color = value; invalidate() }
    var strokeColor: Int
        get() = strokePaint.color
        set(value) { strokePaint.color = value; invalidate() }
    var fillColor: Int
        get() = fillPaint.color
        set(value) { fillPaint.color = value; invalidate() }

    /**
     * On an adapter data change, the page count may differ, so the current item is read again (0
     * without a pager) and the view is re-measured as well as redrawn.
     */
    private val dataObserver = object : DataSetObserver() {
        override fun onChanged() {
            currentPage = viewPager?.currentItem ?: 0
            requestLayout()
            invalidate()
        }
    }

    fun setCirclePaddingDp(dp: Float) {
        // Converts dp to pixels, e.g. 4 dp at density 2 gives 8 px; only a redraw is needed
        // because the padding does not enter onMeasure.
        circlePadding = dp * resources.displayMetrics.density
        invalidate()
    }

    fun setViewPager(pager: ViewPager) {
        // Detaches from the previous pager so that only one pager drives currentPage.
        viewPager?.removeOnPageChangeListener(this)
        viewPager = pager
        pager.addOnPageChangeListener(this)
        registerAdapter()
        currentPage = pager.currentItem
        invalidate()
    }

    private fun registerAdapter() {
        // Unregistering first keeps the observer from being registered twice or left on an adapter
        // the view no longer follows.
        unregisterAdapter()
        val adapter = viewPager?.adapter
        adapter?.registerDataSetObserver(dataObserver)
        registeredAdapter = adapter
    }

    private fun unregisterAdapter() {
        registeredAdapter?.unregisterDataSetObserver(dataObserver)
        registeredAdapter = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (viewPager != null) registerAdapter()
    }

    override fun onDetachedFromWindow() {
        unregisterAdapter()
        super.onDetachedFromWindow()
    }

    /**
     * Gives 0 with no pager or no adapter, which makes onDraw return early.
     */
    private fun pageCount(): Int = viewPager?.adapter?.count ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Diameter plus stroke plus vertical padding plus one pixel; e.g. radius 6 and stroke 1
        // give 13 + 1 = 14 before padding. The width takes whatever the spec offers.
        val wantedHeight = (2 * radius + strokePaint.strokeWidth).toInt() + paddingTop + paddingBottom + 1
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(wantedHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = pageCount()
        if (count == 0) return
        // Worked example: 3 pages, radius 6, padding 8 give step 20 and row width 3·12 + 2·8 = 52.
        // In a 100 px content width, startX = (100 − 52)/2 + 6 = 30, so centres fall at 30, 50 and
        // 70.
        val step = 2 * radius + circlePadding
        val rowWidth = count * 2 * radius + (count - 1) * circlePadding
        val startX = paddingLeft + (width - paddingLeft - paddingRight - rowWidth) / 2f + radius
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until count) {
            val cx = startX + i * step
            // The fill is drawn first so the stroke outline stays visible on top of it.
            canvas.drawCircle(cx, cy, radius, if (i == currentPage) fillPaint else pagePaint)
            canvas.drawCircle(cx, cy, radius, strokePaint)
        }
    }

    /**
     * Scroll offsets are ignored; the filled circle jumps only when a page is selected.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        currentPage = position
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
