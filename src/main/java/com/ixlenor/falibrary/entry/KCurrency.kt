package com.ixlenor.falibrary.entry

import java.io.Serializable

//货币汇率
class KCurrency(var rateName: String ,var rateValue: Double,var rateUnit: String):Serializable {

}
