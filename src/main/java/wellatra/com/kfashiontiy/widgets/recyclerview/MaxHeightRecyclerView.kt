package wellatra.com.kfashiontiy.widgets.recyclerview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.e_2
import com.blankj.utilcode.util.w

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
		val isStatusBar = context is Activity && e_2.d(context as Activity)
		if (isStatusBar) {
			height = e_2.a()
		}
		// The cap is maxHeight plus the e_2.a() amount, which is added only when e_2.d reports
		// true. Until setMaxHeight runs, maxHeight is 0.
		val p = maxHeight.toFloat() + height
		val lp = w.a(p)
		// AT_MOST lets the list measure shorter than the cap, never taller.
		val hSpec = MeasureSpec.makeMeasureSpec(lp, MeasureSpec.AT_MOST)
		super.onMeasure(widthSpec, hSpec)
	}
}
