/*
 * Shop detail page settings: five help-document URLs, each empty until a config fills them.
 */
package com.ixlenor.falibrary.apks.pages

import com.ixlenor.falibrary.apks.TSiteInfo

/**
 * shop detail page
 */
class TShopDetaiPage : TSiteInfo() {
    var sizeChartGuide = ""

    var orderAndPayment = ""

    var shippingAndTracking = ""

    var dutiesAndTaxes = ""

    var afterSalesService = ""
}
