package wellatra.com.kfashiontiy.widgets.recyclerview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils

class MaxHeightRecyclerView(context: Context, attrs: AttributeSet) :

	RecyclerView(context, attrs) {

	private var maxHeight: Int = 0

	/**
	 * This does not request a layout, so the new cap applies on the next measure pass.
	 */
	fun setMaxHeight(maxHeight: Int) {
		this.maxHeight = maxHeight
	}

	override fun onMeasure(widthSpec: Int, heightSpec: Int) {
		var height = 0
		val isStatusBar = context is Activity && BarUtils.isStatusBarVisible(context as Activity)
		if (isStatusBar) {
			height = BarUtils.getStatusBarHeight()
		}
		// The cap is maxHeight plus the status bar height, which is added only when the status bar is
		// visible. Until setMaxHeight runs, maxHeight is 0.
		// maxHeight is already in pixels.
		val lp = maxHeight + height
		// AT_MOST lets the list measure shorter than the cap, never taller.
		val hSpec = MeasureSpec.makeMeasureSpec(lp, MeasureSpec.AT_MOST)
		super.onMeasure(widthSpec, hSpec)
	}
}
