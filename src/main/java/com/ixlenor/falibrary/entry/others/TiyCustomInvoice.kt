/*
 * Records how a customs invoice value is declared: a type code taken from the companion constants,
 * a description, a tax number, a business name and an amount kept as a string.
 */
package com.ixlenor.falibrary.entry.others

import java.io.Serializable

class TiyCustomInvoice(
    var desc: String = "", //原价100% // 实际价值100%-30%  // 自行申报
    var type: Int =  TOTAL_ACCOUNT, //TOTAL_ACCOUNT,CUSTOM_ACCOUNT,BY_PLATFORM
    var taxNumber: String = "", //过税号
    var businessName: String = "", //商业名
    var invoiceAmount: String = ""
) : Serializable {

    /**
     * Each type code pairs with English display text. 100 declares the full order value, 200 a
     * value the customer sets, and 300 a platform estimate of 10–30% of the real value.
     */
    companion object {
        const val TOTAL_ACCOUNT = 100  //原价100%
        const val TOTAL_ACCOUNT_DESC = "100%(full) order value" //原价100%
        const val BY_PLATFORM = 300 // 实际价值100%-30%
        const val BY_PLATFORM_DESC = "By our experience, 10~30% of real value" // 实际价值100%-30%
        const val CUSTOM_ACCOUNT = 200 // 自行申报
        const val CUSTOM_ACCOUNT_DESC = "Declare custom value for me on the Commercial Invoice" // 自行申报
    }
}
