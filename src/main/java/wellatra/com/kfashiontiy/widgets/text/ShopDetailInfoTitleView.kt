/*
 * Inflates the shop_detail_info_title layout into a header row with a title, a count and a right
 * arrow icon. The arrow is drawn once in the constructor from an ionicon of size 12, tinted from a
 * color resource, and a null context leaves it without a drawable. The setters return the view for
 * chaining, and the title goes through TranslationCaches.smallCache.
 */
package wellatra.com.kfashiontiy.widgets.text

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

open class ShopDetailInfoTitleView : LinearLayout {
	private var context: Context? = null
	lateinit var titleTV: TextView
	lateinit var countTv: TextView
	lateinit var rightImgView: ImageView

	constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
		initView(context)
	}

	private fun initView(context: Context?) {
		this.context = context
		val inflate =
			LayoutInflater.from(context).inflate(R.layout.shop_detail_info_title, this)
		titleTV = inflate.findViewById(R.id.info_title)
		rightImgView = inflate.findViewById(R.id.info_right_icon)
		countTv = inflate.findViewById(R.id.info_count)
		val d: Drawable? = context?.let {
			createIconDrawable(
				it,
				Ionicons.Icon.ion_ios_arrow_right,
				12,
				resolveColor(this.context, R.color.y_icon_lighter)
			)
		}
		rightImgView.setImageDrawable(d)
	}


	fun setCount(count: Int): ShopDetailInfoTitleView {
		// For example, count 3 shows "x3" and -1 shows "x-1"; unlike the title, this text is not
		// translated.
		countTv.text = "x" + count
		return this
	}

	fun setTitle(title: String): ShopDetailInfoTitleView {
		TranslationCaches.smallCache.translateView(titleTV, title)
		return this
	}

}
