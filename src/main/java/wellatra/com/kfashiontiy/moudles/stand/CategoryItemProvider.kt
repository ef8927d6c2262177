/*
 * Shows the category row of the stand page. It hands a category, stored earlier through
 * setCategory, to the row's CategoryViewPager, and opens a picked category through
 * TiyUtils.openCategory.
 */
package wellatra.com.kfashiontiy.moudles.stand

import android.view.View
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlenor.falibrary.entry.KCategory
import com.ixlenor.falibrary.entry.base.BaseEntry
import com.ixlenor.falibrary.entry.stand.KStandHouse
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.moudles.category.view.CategoryViewPager
import wellatra.com.kfashiontiy.utils.TiyUtils

class CategoryItemProvider : BaseItemProvider<BaseEntry>() {

    /**
     * Stays null until setCategory is called, and while it is null convert binds nothing.
     */
    private var category: KCategory? = null

    override val itemViewType: Int
        get() {
            return KStandHouse.Type.CATEGORY_TYPE.code
        }

    override fun convert(helper: BaseViewHolder, item: BaseEntry) {
        val categoryViewPager = helper.getView<CategoryViewPager>(R.id.stand_index_categories)
        category?.let { c ->
            categoryViewPager.apply {
                setCategory(c)
                // The lambda parameter shadows the field: it is the category the user picked, not
                // the one stored here.
                setClick { category ->
                    this@CategoryItemProvider.context?.let {
                        TiyUtils.openCategory(it, category)
                    }
                }
            }
        }
    }

    override val layoutId: Int
        get() {
            return R.layout.f_stand_category_type_item
        }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseEntry, position: Int) {
    }

    /**
     * Takes effect on the next convert; rows already bound are not refreshed by this call.
     */
    fun setCategory(category: KCategory) {
        this.category = category
    }
}
