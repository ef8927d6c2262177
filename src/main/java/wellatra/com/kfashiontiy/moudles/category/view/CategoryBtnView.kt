/*
 * Lays out categories as a vertical stack of horizontal rows, each holding up to two text buttons
 * that open that category's activity. setCategories copies the given list into the view's own list
 * and rebuilds every row, so calling it again replaces what was shown instead of appending to it.
 */
package wellatra.com.kfashiontiy.moudles.category.view

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import com.ixlenor.falibrary.entry.KCategory
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.moudles.category.CategoryActivity
import java.util.Locale

class CategoryBtnView(context: Context) : LinearLayout(context) {
    private var categories: MutableList<KCategory> = ArrayList()
    /** The two buttons of a row share its width equally. */
    private val btnParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)

    init {
        orientation = LinearLayout.VERTICAL
    }

    /**
     * Index 0 always starts a row, so rowView is set before the first button is added. With an odd
     * count, the last row gets a single button, which fills the whole row because it is the only
     * weighted child.
     */
    private fun initCategoriesView() {
        var rowView: LinearLayout? = null;
        for ((index, category) in categories.withIndex()) {
            // two buttons per row
            if (index % 2 == 0) {
                rowView = LinearLayout(context)
                rowView.orientation = LinearLayout.HORIZONTAL
                addView(rowView)
            }
            val btn = createButton(category.categoryName.uppercase(Locale.getDefault()))
            // Each listener captures its own category, so a tap builds the intent for that entry
            // and starts it from this view's context.
            btn.setOnClickAvoidRepeat {
                val intent = CategoryActivity.newIntent(context, category)
                context.startActivity(intent)
            }
            rowView?.addView(btn, btnParams)
        }
    }

    /**
     * Builds a flat button with 13dp text and 6dp side padding but no top or bottom padding. Long
     * names stay on one line and are cut with an ellipsis at the end.
     */
    private fun createButton(text: String): Button {
        val btn = Button(context)
        btn.setBackgroundColor(context.resolveColor(R.color.base_btn_bg))
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        btn.setTextColor(ResourcesCompat.getColor(resources, R.color.y_white, null))
        btn.typeface = ResourcesCompat.getFont(context, R.font.font_regular)
        btn.text = text
        btn.letterSpacing = 0.01f;
        btn.isFocusableInTouchMode = false
        btn.isHorizontalFadingEdgeEnabled = false
        val btnPadding = context.dpToPx(6F)
        btn.setPadding(btnPadding, 0, btnPadding, 0)
        btn.setSingleLine()
        btn.ellipsize = TextUtils.TruncateAt.END
        return btn
    }

    private fun updateCategories() {
        // the rows of an earlier list go first
        removeAllViews()
        initCategoriesView()
    }

    fun setCategories(subCategories: List<KCategory>) {
        categories.clear()
        categories.addAll(subCategories)
        updateCategories()
    }
}
