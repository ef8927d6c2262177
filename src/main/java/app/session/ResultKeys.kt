package app.session

/**
 * Each getter returns its private literal unchanged. The strings act as keys, so editing one
 * changes the key for every caller using that getter.
 */
class ResultKeys {
    companion object {

        private val showErrorMsg = "showErrorMsg"
        private val starForResult = "starForResult"
        private val skipToNextPage = "skipToNextPage"
        private val requeryBaseInfo = "requeryBaseInfo"
        private val storeBaseInfo = "storeBaseInfo"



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
