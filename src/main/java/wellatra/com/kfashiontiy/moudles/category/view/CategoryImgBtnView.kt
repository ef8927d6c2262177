/*
 * Shows categories as a grid of tiles, five per row, each inflated from a layout with an icon and
 * a translated title. setCategories stores the click callback, copies the list and rebuilds all
 * rows. The callback field is read at tap time, so each tile reports its own category to whichever
 * callback was set last.
 */
package wellatra.com.kfashiontiy.moudles.category.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixlenor.falibrary.entry.KCategory
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

class CategoryImgBtnView(context: Context) : LinearLayout(context) {
    private var categories: MutableList<KCategory> = ArrayList()
    private lateinit var btnParams: RelativeLayout.LayoutParams;
    private var columnCount = 5
    private var clickListener: ((category: KCategory) -> Unit) = { }

    init {
        val padding = context.dpToPx(8F)
        setPadding(padding, 0, padding, 0)
        orientation = LinearLayout.VERTICAL
        btnParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // Every tile gets the same fixed width: the screen width minus both side paddings, split
        // over columnCount. For example, a 1080px screen with 24px of padding on each side gives
        // (1080 - 48) / 5 = 206px per tile.
        btnParams.width = (com.blankj.utilcode.util.ScreenUtils.getAppScreenWidth() - padding * 2) / columnCount
    }

    private fun initCategoriesView() {
        var rowView: LinearLayout? = null;
        for ((index, category) in categories.withIndex()) {
            // A new row starts at indices 0, 5, 10 and so on, so a list of 12 fills rows of 5, 5
            // and 2, and the rest of the last row stays empty.
            if (index % columnCount == 0) {
                rowView = LinearLayout(context)
                rowView.orientation = LinearLayout.HORIZONTAL
                addView(rowView)
            }
            val categoryView = createCategoryView(category)
            categoryView.setOnClickAvoidRepeat {
                clickListener.invoke(category)
            }
            rowView?.addView(categoryView, btnParams)
        }
    }

    private fun createCategoryView(category: KCategory): View {
        val itemView = LayoutInflater.from(context).inflate(R.layout.f_index_category_viewpagers_item, null);
        val categoryImg = itemView.findViewById<ImageView>(R.id.f_category_item_category_img);
        val categoryTitle = itemView.findViewById<TextView>(R.id.f_category_item_category_title);
        TranslationCaches.smallCache.translateView(categoryTitle, category.categoryName);
        // Icons load through the application context and skip the memory cache, with a placeholder
        // shown until the image arrives.
        ImageLoader.with(context.applicationContext)
                .load(category.categoryIcon)
                .placeholder(R.mipmap.base_default_100)
                .skipMemoryCache(true)
                .into(categoryImg);
        return itemView;
    }

    private fun updateCategories() {
        // the rows of an earlier list go first
        removeAllViews()
        initCategoriesView()
    }

    fun setCategories(subCategories: List<KCategory>, click: (category: KCategory) -> Unit) {
        clickListener = click
        categories.clear()
        categories.addAll(subCategories)
        updateCategories()
    }
}
