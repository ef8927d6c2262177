/*
 * The user-area screens that UserActivity can show, sent in its launch intent as a Serializable
 * extra.
 */
package wellatra.com.kfashiontiy.moudles.user

enum class USetting {
    US_ORDER_LIST,
    US_ORDER_DETAIL,
    US_ADDRESS_LIST,
    US_ACCOUNT_PROFILE,
    US_ACCOUNT_PASSWORD,
    US_ACCOUNT_BANKCARD,
    US_LOGIN,
    US_REGISTER,
    US_ACTIVIE,
    US_COUPONS,

}
