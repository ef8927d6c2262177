/*
 * Reads the app configuration payload into one mutable response object. parse unwraps the envelope
 * through parseResponse and fills refund reasons, version info, price units, currency rates and
 * notifications through private helpers, each of which skips a missing array. It then reads the
 * stand room, Stripe key, activity flag and Stripe limit. parse writes into this instance and
 * returns it, so the lists and lateinit fields are filled only after parse has run.
 */
package com.ixlenor.falibrary.web.config

import android.content.Context
import com.ixlenor.falibrary.entry.KCurrency
import com.ixlenor.falibrary.entry.order.OrderRefundReason
import com.ixlenor.falibrary.entry.others.AppVersion
import com.ixlenor.falibrary.entry.others.ShippingOption
import com.ixlenor.falibrary.entry.product.ProductDescriptor
import com.ixlenor.falibrary.entry.stand.KStandRoom
import com.ixlenor.falibrary.entry.stand.StandParser
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.json.getDouble
import app.json.getInt
import app.json.getString

/**
 * @description 获取APP参数信息
 */
class AppConfigResponse : BaseResponse<AppConfigResponse>() {

    // 退票原因列表
    val refundReasons = mutableListOf<OrderRefundReason>()

    // APP版本信息
    lateinit var appVersion: AppVersion

    // 产品配置
    val productUnits = mutableListOf<ProductDescriptor>()

    //当前市场汇率
    var currencies = mutableListOf<KCurrency>()
        private set

    /**
     * Like appVersion, this lateinit field can be read only after parse has assigned it; reading
     * it before then throws.
     */
    lateinit var indexStandRoom : KStandRoom

    // 服务号和系统消息
    var notifications = mutableListOf<ShippingOption>()
        private set

    var stripePk = ""
        private set

    var showActivity = true
        private set

    var disableStripeLimit = 0.0
        private set
    /**
     * 解析产品计量单位
     */
    private fun parseProductUnits(unitArray: JsonArray?) {
        // Gson's getAsJsonArray yields null when the key is absent, so this guard turns a missing
        // list into no additions rather than a crash.
        if (unitArray != null && !unitArray.isJsonNull) {
            for (element in unitArray) {
                val unitJson = element.asJsonObject
                val unit = ProductDescriptor()
                // unitCode is stored as level and unitName as label. Each element must be a JSON
                // object, or asJsonObject throws.
                unit.level = getInt( unitJson, "unitCode")
                unit.label = getString(unitJson, "unitName")
                productUnits.add(unit)
            }
        }
    }

    /**
     * 解析退票原因
     */
    private fun parseRefundReasons(arrayJson: JsonArray?) {
        if (arrayJson != null && !arrayJson.isJsonNull) {
            for (element in arrayJson) {
                val operationJson = element.asJsonObject
                val reason = OrderRefundReason()
                // The numeric reasonCode is mapped to an enum through convertToType before it is
                // stored.
                reason.setReasonCode(OrderRefundReason.OrderRefundReasonCode.convertToType(getInt(operationJson, "reasonCode")))
                reason.setReasonDesc(getString(operationJson, "reasonDesc"))
                refundReasons.add(reason)
            }
        }
    }

    /**
     * 解析APP版本信息
     */
    private fun parseAppVersion(appVersionJson: JsonObject?) {
        // When appVersion is absent the field is left unassigned, so reading appVersion afterwards
        // throws UninitializedPropertyAccessException.
        if (appVersionJson != null && !appVersionJson.isJsonNull) {
            appVersion = AppVersion()
            appVersion.setVersionName(getString(appVersionJson, "versionName"))
            appVersion.setUrl(getString(appVersionJson, "url"))
            appVersion.setCurrentVersion(getInt(appVersionJson, "currentVersion"))
            appVersion.setDescription(getString(appVersionJson, "description"))
            appVersion.setForceUpdate(getInt(appVersionJson, "forceUpdate"))
            appVersion.setHtmlContent(getString(appVersionJson, "htmlContent"))
        }
    }

    private fun parseCurrencies(arrayJson : JsonArray?){
        if (arrayJson != null && !arrayJson.isJsonNull){
            for (element in arrayJson){
                val temp = element.asJsonObject
                val name = getString(temp,"rateName")
                val value = getDouble(temp,"rateValue")
                val currencySymbol = getString(temp,"rateUnit")

                // rateName, rateValue and rateUnit fill the KCurrency constructor in that order.
                val currency = KCurrency(name, value, currencySymbol)
                currencies.add(currency)
            }
        }
    }

    //推送服务号和系统消息
    private fun parseNotifications(arrayJson: JsonArray?){
        if (arrayJson != null && !arrayJson.isJsonNull){
            for (element in arrayJson){
                val notification = ShippingOption()
                val temp = element.asJsonObject
                // Entries are stored as ShippingOption, with the JSON type number kept in index
                // and content kept in description.
                notification.title = getString(temp,"title")
                notification.index = getInt(temp,"type")
                notification.description = getString(temp, "content")
                notifications.add(notification)
            }
        }
    }

    /**
     * 加载请求数据
     */
    fun parse(context: Context, totalJson: String): AppConfigResponse {
        // Each helper appends to its list, so calling parse twice on the same instance lists every
        // entry twice.
        val infoObj = parseResponse(context, totalJson).asJsonObject
        parseRefundReasons(infoObj.getAsJsonArray("operationReasons"))
        parseAppVersion(infoObj.getAsJsonObject("appVersion"))
        parseProductUnits(infoObj.getAsJsonArray("priceUnits"))
        parseCurrencies(infoObj.getAsJsonArray("currency"))
        val notificationArray = infoObj.getAsJsonArray("notifications")
        parseNotifications(notificationArray)

        indexStandRoom = StandParser.parseRoom(infoObj.getAsJsonObject("indexStandRoom"))
        stripePk = getString(infoObj, "stripePk")
        // Only the value 1 turns the flag on; 0 or any other number, such as 2, gives false.
        showActivity = getInt(infoObj, "showActivity") == 1
        disableStripeLimit = getDouble(infoObj, "disableStripeLimit")
        return this
    }

    /**
     * Returns this instance typed as AppConfigResponse for the BaseResponse generic parameter.
     */
    override fun self(): AppConfigResponse {
        return this
    }
}
