/*
 * Builds a row in code from a left icon, a title label, a content label and a right icon, all
 * added as children of a RelativeLayout. The row starts INVISIBLE. Callers fill it through
 * chainable setters, then call show(), which positions the children left to right and makes the
 * row visible. Title and content text can go through TranslationCaches.smallCache or be set as is.
 * Because style is fixed at LEFT_RIGHT, show always applies the horizontal arrangement.
 */
package wellatra.com.kfashiontiy.widgets.text

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.ui.layout.LayoutBuilders
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

class MoTitleTextView : RelativeLayout {
	private var context: Context? = null
	var mTitleTV: TextView? = null
	var mContentTV: TextView? = null
	var mLeftImgView: ImageView? = null
	var mRightImgView: ImageView? = null
	/**
	 * Never reassigned, so TOP_BOTTOM would fall into show's empty else branch and leave the
	 * children unpositioned.
	 */
	private val style = Style.LEFT_RIGHT

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		init(context)
	}

	private fun init(context: Context) {
		this.context = context
		// Hidden until show() has arranged the children, so the unpositioned stack is never drawn.
		visibility = View.INVISIBLE
		initLeftImageView()
		initTitleView()
		initContentView()
		// Must follow initTitleView and initContentView: it styles those views through safe calls,
		// and running it earlier would skip them without an error.
		applyStyle()
		initRightImageView()
	}

	private fun initContentView() {
		mContentTV = TextView(context)
		// Each child gets a distinct fixed id, because RelativeLayout positions siblings relative
		// to one another by id.
		mContentTV?.id = 2232
		mContentTV?.layoutParams = LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
		)
		if (context != null)
			mContentTV?.typeface = ResourcesCompat.getFont(context!!, R.font.font_regular_2)
		addView(mContentTV)
	}

	private fun initLeftImageView() {
		mLeftImgView = ImageView(context)
		mLeftImgView?.id = 2235
		mLeftImgView?.layoutParams = LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
		)
		addView(mLeftImgView)
	}

	private val titleColor = Color.parseColor("#757575")
	private val contentColor = Color.parseColor("#212121")

	private val titleTextSize: Int = 12
	private val contentTextSize: Int = 12

	/**
	 * Stays 0, so applyStyle sets every side of the row's padding to 0.
	 */
	private var padding: Int = 0

	private fun applyStyle() {
		// Despite its name, dp holds pixels. With padding 8 at density 2, dp is 16 and px is 8,
		// giving left 16, top 8, right 8 and bottom 16.
		val dp = dpToPx(padding.toFloat())
		val px = dp / 2
		setPadding(dp, px, px, dp)
		mTitleTV?.setTextColor(titleColor)
		mContentTV?.setTextColor(contentColor)
		mTitleTV?.textSize = titleTextSize.toFloat()
		mContentTV?.textSize = contentTextSize.toFloat()
		// Puts a 6dp gap between title and content; setContent removes it for empty content and
		// restores it otherwise.
		mContentTV?.setPadding(dpToPx(6f), 0, 0, 0)
	}

	private fun initRightImageView() {
		mRightImgView = ImageView(context)
		mRightImgView?.id = 2231
		mRightImgView?.layoutParams = LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
		)
		addView(mRightImgView)
	}

	private fun initTitleView() {
		mTitleTV = TextView(context)
		mTitleTV?.id = 2223
		mTitleTV?.layoutParams = LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
		)
		addView(mTitleTV)
	}

	private fun applyLeftRightLayout(centerTitle: Boolean) {

		LayoutBuilders
			.relative(context, mLeftImgView)
			.apply {
				centerVertical()
				alignParentLeft()
				apply()
			}

		LayoutBuilders
			.relative(context, mTitleTV)
			.apply {
				// Only the title's vertical centering depends on show's argument; the other three
				// children are always centered.
				centerVerticalIf(centerTitle)
				rightOf(mLeftImgView)
				apply()
			}
		LayoutBuilders
			.relative(context, mContentTV)
			.apply {
				centerVertical()
				rightOf(mTitleTV)
				apply()
			}
		LayoutBuilders
			.relative(context, mRightImgView)
			.apply {
				centerVertical()
				rightOf(mContentTV)
				apply()
			}
	}

	/**
	 * Truncates toward zero; for example, 6dp at density 1.5 gives 9px. With a null context, it
	 * returns the dp value itself, truncated.
	 */
	protected fun dpToPx(dp: Float): Int {
		var result = dp.toInt()
		if (context != null) {
			val r = context!!.resources
			result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.displayMetrics).toInt()
		}
		return result
	}

	enum class Style {
		LEFT_RIGHT, TOP_BOTTOM
	}

	fun hide() {
		visibility = View.GONE
	}

	/**
	 * The text goes into mTitleTV, the label left of mContentTV. A null title leaves the
	 * current text as is.
	 */
	fun setTitle(title: String?, translate: Boolean = true): MoTitleTextView {
		if (title != null) {
			if (translate) {
				// The translation cache sets the label's text; with translate false, the raw
				// string is shown instead.
				TranslationCaches.smallCache.translateView(mTitleTV, title)
			} else {
				mTitleTV?.text = title
			}
		}
		return this
	}

	fun setLeftImage(drawable: Drawable?, dp_r: Float = 8f): MoTitleTextView {
		mLeftImgView?.setImageDrawable(drawable)
		// The right padding spaces the icon from the title, 8dp by default.
		mLeftImgView?.setPadding(0, 0, dpToPx(dp_r), 0)
		return this
	}

	fun setRightImageView(
		drawable: Drawable?, dp_l: Float = 8f, dp_r: Float = 8f, click: (() -> Unit) = {}
	): MoTitleTextView {
		mRightImgView?.setImageDrawable(drawable)
		mRightImgView?.setPadding(dpToPx(dp_l), 0, dpToPx(dp_r), 0)
		// A click handler is installed even when only the default no-op lambda is passed.
		mRightImgView?.setOnClickAvoidRepeat {
			click()
		}
		return this
	}

	fun setContent(content: String?, translate: Boolean = true): MoTitleTextView {
		// Null or empty content blanks mContentTV and drops its 6dp gap.
		if (TextUtils.isEmpty(content)) {
			mContentTV?.setPadding(0, 0, 0, 0)
			mContentTV?.text = ""
		} else {
			if (translate) {
				if (content != null) {
					TranslationCaches.smallCache.translateView(mContentTV, content)
				}
			} else {
				mContentTV?.text = content
			}
			mContentTV?.setPadding(dpToPx(6f), 0, 0, 0)
		}
		return this
	}

	/**
	 * withLayout true also centers the title vertically; false leaves it without that rule.
	 */
	fun show(withLayout: Boolean = false) {
		when (style) {
			Style.LEFT_RIGHT -> applyLeftRightLayout(withLayout)
			else -> {}
		}
		visibility = View.VISIBLE
	}


}
