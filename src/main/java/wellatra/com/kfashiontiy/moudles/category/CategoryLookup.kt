/*
 * Looks up a category id in the category tree stored in StoreHolder under
 * AppKeys.searchCategories, and builds a standalone Sale category. findById checks at most three
 * levels and stops at the first level with a match. An empty stored list gives null.
 */
package wellatra.com.kfashiontiy.moudles.category

import app.session.AppKeys
import app.session.StoreHolder
import com.ixlenor.falibrary.entry.KCategory

class CategoryLookup {

    /**
     * Scans the whole list and keeps the last entry whose id matches and whose type is typeNormal.
     * Entries of any other type never match, even when the id is equal.
     */
    private fun matchById(id: String, list: List<KCategory>): KCategory? {
        var result: KCategory? = null
        list.forEach {
            if (it.categoryId == id && it.categoryType == KCategory.typeNormal) {
                result = it
            }
        }
        return result
    }

    fun findById(id: String): KCategory? {
        val topCategoryList = StoreHolder.instance().get(AppKeys.searchCategories, arrayListOf<KCategory>())
        // search the top level first, then the second and third levels
        var result: KCategory? = matchById(id, topCategoryList)
        if (result != null) return result

        // Across different parents the last matching child wins, because result is overwritten
        // instead of returned at the first hit.
        topCategoryList.forEach {
            val l = matchById(id, it.subCategories)
            if (l != null) result = l
        }
        if (result != null) return result

        topCategoryList.forEach {
            it.subCategories.forEach {
                val l1 = matchById(id, it.subCategories)
                if (l1 != null) result = l1
            }
        }
        return result
    }

    fun createSaleCategory(): KCategory {
        return KCategory().also {
            // The Sale entry is a parent-level category of type typeHomeSale with an empty id.
            it.categoryType = KCategory.typeHomeSale
            it.categoryLevel = KCategory.levelParent
            it.categoryName = "Sale"
            it.categoryId = ""
        }
    }
}
