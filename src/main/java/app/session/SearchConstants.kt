/*
 * Holds one key, Search_Category, as a const and through an identical getter.
 */
package app.session

class SearchConstants {
    companion object {

        const val searchCategory = "Search_Category"

        fun getSearchCategory(): String {
            return searchCategory
        }

    }
}
