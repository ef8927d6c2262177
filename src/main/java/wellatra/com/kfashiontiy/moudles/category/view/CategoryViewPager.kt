/*
 * Pages through a filtered set of subcategories, ten per page, with a "#" title above and a dot
 * indicator that appears only when there is more than one page. showCategory picks the source list
 * by the category's type, filters it and recomputes the page count. The inner adapter then builds
 * each page as a CategoryImgBtnView over its slice of the list. Pages built before setClick keep
 * the earlier callback until the next showCategory call rebuilds them.
 */
package wellatra.com.kfashiontiy.moudles.category.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixlenor.falibrary.entry.KCategory
import com.ixlenor.fawholesale.R
import app.session.AppKeys
import app.session.StoreHolder
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.moudles.category.CategoryLookup
import wellatra.com.kfashiontiy.widgets.indicator.PaddingCirclePageIndicator
import java.util.Locale

class CategoryViewPager(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private lateinit var viewPager: ViewPager;
    private lateinit var indicator: PaddingCirclePageIndicator;
    private lateinit var pagerAdapter: CategoryPagerAdapter
    private var categories: MutableList<KCategory> = ArrayList()
    private var pageSize = 10;
    private var pageCount = 0;
    private lateinit var titleView: TextView;
    private var clickListener: ((category: KCategory) -> Unit) = { }

    init {
        categories = ArrayList()
        gravity = Gravity.CENTER;
        orientation = LinearLayout.VERTICAL
        initViews()
    }

    private fun initViews() {
        val view = LayoutInflater.from(context).inflate(R.layout.f_index_category_viewpagers, null);
        viewPager = view.findViewById(R.id.index_category_viewpager)
        titleView = view.findViewById(R.id.index_category_viewpager_title)
        indicator = view.findViewById(R.id.shop_list_try_viewpager_indicator)
        indicator.setCirclePaddingDp(4f)
        indicator.radius = context.dpToPx(2F) * 1f
        indicator.pageColor = Color.parseColor("#f3f3f3")
        indicator.strokeColor = Color.parseColor("#f3f3f3")
        indicator.fillColor = Color.parseColor("#bdbdbd")

        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        pagerAdapter = CategoryPagerAdapter()
        viewPager.adapter = pagerAdapter
        viewPager.offscreenPageLimit = 1;
        indicator.setViewPager(viewPager)
        addView(view, layoutParams)
    }

    /**
     * Hides the whole view when the filtered list is empty. pageCount rounds size / pageSize up:
     * 23 categories give 2, plus 1 for the remainder of 3, so 3 pages, while 20 give exactly 2.
     * Resetting to page 0 keeps the pager from pointing past the new last page.
     */
    private fun updatePages() {
        if (categories.size == 0) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
        }
        pageCount = categories.size / pageSize;
        if (categories.size % pageSize != 0) {
            pageCount++;
        }

        if (categories.size > pageSize) {
            indicator.visibility = View.VISIBLE
        } else {
            indicator.visibility = View.GONE
        }
        pagerAdapter.notifyDataSetChanged();
        viewPager.currentItem = 0
    }

    fun showCategory(title: String, category: KCategory, showAll: Boolean) {
        var categoryTitle = title;
        // An empty title falls back to the categories title string in upper case.
        if (categoryTitle.length <= 0) {
            categoryTitle = context.getString(R.string.bar_title_categories).uppercase(Locale.getDefault())
        }
        titleView.text = "#$categoryTitle";
        // Home-sale reads a stored list, with an empty list as the default. Category-sale looks up
        // the id and falls back to an empty list when nothing is found. Any other type uses its
        // own subcategories.
        if (category.categoryType == KCategory.typeHomeSale) {
            categories = StoreHolder.instance()
                .get(AppKeys.searchCategories, ArrayList())
        } else if (category.categoryType == KCategory.typeCategorySale) {
            val categoryInFlat = CategoryLookup().findById(category.categoryId)
            categories = categoryInFlat?.subCategories ?: ArrayList()
        } else {
            categories = category.subCategories
        }

        val newCategories = ArrayList<KCategory>()
        // Only entries whose isDisplay is false and whose type is normal are kept. They go into a
        // new list, so the source list is not changed.
        for (c in categories) {
            if (!c.isDisplay && c.categoryType == KCategory.typeNormal) {
                newCategories.add(c)
            }
        }
        categories = newCategories;
        updatePages();
    }

    fun setCategory(category: KCategory) {
        showCategory("", category, false);
    }

    fun setClick(click: (category: KCategory) -> Unit) {
        this.clickListener = click;
    }

    private inner class CategoryPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return pageCount;
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        /**
         * Page n covers indices n*10 up to, but not including, min((n+1)*10, size); with 23 items,
         * page 2 covers 20 to 22. The click callback is passed on here, so each page uses the
         * callback that was set when it was built.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemStart: Int = position * pageSize;
            val itemEnd: Int = Math.min((position + 1) * pageSize, categories.size);
            val viewCategories = categories.subList(itemStart, itemEnd)

            val viewpagerItemView = CategoryImgBtnView(context);
            viewpagerItemView.setCategories(viewCategories, clickListener);
            container.addView(viewpagerItemView);
            return viewpagerItemView;
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View);
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which is how
         * new data and callbacks reach pages that already exist.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }
    }
}
