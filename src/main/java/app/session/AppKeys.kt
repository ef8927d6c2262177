/*
 * Holds the fixed string keys the app reads and writes under, each reachable as a const or through
 * a getter that returns the same text. A few entries are private non-const vals, so outside code
 * can reach them only through their getters. Getters add no logic; choosing the const or the
 * getter changes only how the value is bound at compile time.
 */
package app.session

/**
 * Every value here is an exact key string, read through its getter or as a const. Casing and separators
 * differ between entries, such as snake case, upper case and camel case, and each must be kept as
 * written. Changing the text gives a different key, so anything saved or passed under the old text
 * is no longer matched.
 */
class AppKeys {
    companion object {
        /**
         * A const val is inlined into each call site at compile time, so code compiled against an
         * older value keeps that text until rebuilt, whereas a getter call reads it at run time.
         */
        const val orderDetailSelectRefundOrderItem = "OrderDetailSelectRefundOrderItem"

        const val orderDetailRefundProductColors = "OrderDetailRefundProductColors"

        const val orderDetailRefundQtyReason = "OrderDetailRefundQtyReason"

        const val orderDetailRefundItem = "OrderDetailRefundItem"

        /**
         * Split over two lines only for layout; the key is the single string on the next line.
         */
        const val orderDetailSelectedRefundProducts =
            "OrderDetailSelectedRefundProducts"

        /**
         * Private and not const, so getOrderDetailInfo is the only way to read this key from
         * outside the class.
         */
        private val orderDetailInfo = "OrderDetailInfo"

        /**
         * Also private and getter-only, unlike cartChoosedCoupons below, which is public; the two
         * are distinct keys and must not be swapped.
         */
        private val cartCoupons = "cartCoupons"

        const val cartChoosedCoupons = "cartChoosedCoupons"

        const val chatImageUri = "chatImageUri"
        /**
         * Differs from chatImageUri only in its last letter, so a mix-up silently reads or writes
         * the other entry.
         */
        const val chatImageUrl = "chatImageUrl"

        /**
         * Snake case, unlike most neighbours; the lower-case underscore text is the key.
         */
        const val currentDateString = "current_date_string"

        /**
         * Upper case with underscores, as are the two keys after the next blank line.
         */
        const val dynamicLinkUriString = "DYNAMICLINK_URI_STRING"

        const val showStandOrActivity = "SHOW_STAND_OR_ACTIVITY"
        const val disableStripeLimit = "DISABLE_STRIPE_LIMIT"

        const val tiyMessageSpNum = "tiyMessageSpNum"
        const val tiyMessageSpOrder = "tiyMessageSpOrder"
        const val tiyMessageSpNotification = "tiyMessageSpNotification"
        const val appVersion = "AppVersion"


        /**
         * The ysp-prefixed keys share a prefix only; each full string is its own entry, and two of
         * them, the product image keys, are private.
         */
        const val yspQueryCondition = "yspQueryCondition"
        const val yspProductDetailParam = "yspProductDetailParam"
        private val yspProductImagesList = "yspProductImagesList"
        private val yspProductImageDefaultIndex = "yspProductImageDefaultIndex"
        const val yspOrderPlaceOrder = "yspOrderPlaceOrder"
        const val yspOrderDetailSet = "yspOrderDetailSet"
        const val yspBrowserSet = "yspBrowserSet"
        const val yspOrderShippingSet = "yspOrderShippingSet"
        const val yspActivityInfo = "yspActivityInfo"
        const val yspOrderItemPackageSet = "yspOrderItemPackageSet"
        const val yspRefundServiceSet = "yspRefundServiceSet"
        const val yspAddressModifySet = "yspAddressModifySet"
        const val yspBankCardModifySet = "yspBankCardModifySet"
        const val yspOrderPlaceSuccSet = "yspOrderPlaceSuccSet"
        const val yspSelectAddress = "yspSelectAddress"
        const val yspSelectBankCard = "yspSelectBankCard"

        /**
         * Distinct from SearchConstants.searchCategory, whose text is Search_Category; the two are
         * not interchangeable.
         */
        const val searchCategories = "SearchCategories"


        const val orderDetailProduct = "OrderDetailProduct"

        const val orderDetailProductSizeGuide = "OrderDetailProductSizeGuide"

        /**
         * The text matches the constant name letter for letter, and any other spelling is a
         * different key.
         */
        const val cartCaculation = "CartCaculation"

        const val cartPlaceOrderFee = "CartPlaceOrderFee"

        const val cartPlaceOrderFeeWeight = "CartPlaceOrderFeeWeight"


        /**
         * Each getter below returns its field unchanged, and every field above has exactly one
         * getter.
         */
        fun getYspOrderPlaceOrder(): String {
            return yspOrderPlaceOrder
        }

        fun getYspProductDetailParam(): String {
            return yspProductDetailParam
        }

        /**
         * One of the four getters backed by a private val, so for this key the getter is the only
         * outside access.
         */
        fun getYspProductImageDefaultIndex(): String {
            return yspProductImageDefaultIndex
        }

        fun getYspProductImagesList(): String {
            return yspProductImagesList
        }

        fun getYspQueryCondition(): String {
            return yspQueryCondition
        }

        fun getYspRefundServiceSet(): String {
            return yspRefundServiceSet
        }

        fun getShowStandOrActivity(): String {
            return showStandOrActivity
        }

        fun getYspActivityInfo(): String {
            return yspActivityInfo
        }

        fun getSearchCategories(): String {
            return searchCategories
        }


        fun getYspSelectAddress(): String {
            return yspSelectAddress
        }

        fun getYspSelectBankCard(): String {
            return yspSelectBankCard
        }

        fun getTiyMessageSpNotification(): String {
            return tiyMessageSpNotification
        }

        fun getTiyMessageSpNum(): String {
            return tiyMessageSpNum
        }

        fun getTiyMessageSpOrder(): String {
            return tiyMessageSpOrder
        }

        fun getAppVersion(): String {
            return appVersion
        }

        fun getYspAddressModifySet(): String {
            return yspAddressModifySet
        }

        fun getYspBankCardModifySet(): String {
            return yspBankCardModifySet
        }

        fun getYspBrowserSet(): String {
            return yspBrowserSet
        }

        fun getCurrentDateString(): String {
            return currentDateString
        }

        fun getCartCaculation(): String {
            return cartCaculation
        }

        fun getCartChoosedCoupons(): String {
            return cartChoosedCoupons
        }

        fun getCartCoupons(): String {
            return cartCoupons
        }

        fun getCartPlaceOrderFee(): String {
            return cartPlaceOrderFee
        }

        fun getCartPlaceOrderFeeWeight(): String {
            return cartPlaceOrderFeeWeight
        }

        fun getChatImageUri(): String {
            return chatImageUri
        }

        fun getChatImageUrl(): String {
            return chatImageUrl
        }

        fun getDisableStripeLimit(): String {
            return disableStripeLimit
        }

        fun getDynamicLinkUriString(): String {
            return dynamicLinkUriString
        }

        fun getOrderDetailInfo(): String {
            return orderDetailInfo
        }

        fun getOrderDetailProduct(): String {
            return orderDetailProduct
        }

        fun getOrderDetailProductSizeGuide(): String {
            return orderDetailProductSizeGuide
        }

        fun getOrderDetailRefundItem(): String {
            return orderDetailRefundItem
        }

        fun getOrderDetailRefundProductColors(): String {
            return orderDetailRefundProductColors
        }

        fun getOrderDetailRefundQtyReason(): String {
            return orderDetailRefundQtyReason
        }

        fun getOrderDetailSelectRefundOrderItem(): String {
            return orderDetailSelectRefundOrderItem
        }

        fun getOrderDetailSelectedRefundProducts(): String {
            return orderDetailSelectedRefundProducts
        }

        fun getYspOrderDetailSet(): String {
            return yspOrderDetailSet
        }

        fun getYspOrderItemPackageSet(): String {
            return yspOrderItemPackageSet
        }

        fun getYspOrderPlaceSuccSet(): String {
            return yspOrderPlaceSuccSet
        }

        fun getYspOrderShippingSet(): String {
            return yspOrderShippingSet
        }
    }
}
