/*
 * Records how out-of-stock items are handled as a type code with a description. Code 100, the
 * default, ships stocked items at once and credits the rest, and 200 waits for the customer's
 * decision.
 */
package com.ixlenor.falibrary.entry.others

import java.io.Serializable

class TiyDealWithShortageWay(
    var desc: String = "",
    var type: Int = SEND_IN_STOCK   // 100-直接发 SEND_IN_STOCK , 200-等待决定 WAIT_FOR_DECISION
) : Serializable {

    companion object {
        const val SEND_IN_STOCK = 100
        const val SEND_IN_STOCK_DES = "Send in stock products directly and add credit to your account for out of stock items."
        const val WAIT_FOR_DECISION = 200
        const val WAIT_FOR_DECISION_DESC = "Inform you the shortage detail, wait for your decision (This option may cause 2 days delay in delivery)."
    }
}
