/*
 * Defines five string keys, each exposed both as a const and through a getter returning the same
 * text.
 */
package app.session

class ResultKeys {
    companion object {

        /**
         * Each text equals its constant's name; changing a value changes what its getter returns
         * as well.
         */
        const val showErrorMsg = "showErrorMsg"
        const val starForResult = "starForResult"
        const val skipToNextPage = "skipToNextPage"
        const val requeryBaseInfo = "requeryBaseInfo"
        const val storeBaseInfo = "storeBaseInfo"



        fun getRequeryBaseInfo(): String {
            return requeryBaseInfo
        }

        fun getShowErrorMsg(): String {
            return showErrorMsg
        }

        fun getSkipToNextPage(): String {
            return skipToNextPage
        }

        fun getStarForResult(): String {
            return starForResult
        }

        fun getStoreBaseInfo(): String {
            return storeBaseInfo
        }

    }
}
