/*
 * LiveEventBus event that carries a PayPal result's success text and error message, both empty by
 * default.
 */
package wellatra.com.kfashiontiy.moudles.order

import com.jeremyliao.liveeventbus.core.LiveEvent

class TiyPaypalResult(
    var success: String = "",
    var errorMessage: String = ""
) : LiveEvent
