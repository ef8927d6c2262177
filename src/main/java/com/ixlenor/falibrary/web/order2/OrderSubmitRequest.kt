/*
 * Holds the state for three order steps (checkout, shipping and payment) and turns each into a
 * request body through the inherited buildRequestJson. Each step has a setter that stores its
 * inputs and a build method that reads them. So setCheckoutInfo must come before
 * buildCheckoutRequest, setShippingInfo before buildShippingRequest and setPayInfo before
 * buildPayRequest; reading a lateinit field before its setter runs throws. The checkout setter
 * also derives the total weight and the price subtotal from the cart, and the checkout build
 * spreads the full-cut discount over the items in proportion to their line totals.
 */
package com.ixlenor.falibrary.web.order2

import android.content.Context
import com.ixlenor.falibrary.entry.cart.KCartProduct
import com.ixlenor.falibrary.entry.order.TiyOrder
import com.ixlenor.falibrary.entry.others.GlobalFullCut
import com.ixlenor.falibrary.entry.user.BankCard
import com.ixlenor.falibrary.utils.NumberUtils
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.google.gson.Gson
import com.google.gson.JsonObject

class OrderSubmitRequest : RequestBuilder() {

    private var totalWeight = 0
    /**
     * Written by both setCheckoutInfo and setShippingInfo; the later call wins, and each build
     * method sends whatever value is current.
     */
    private var totalMoney = 0.0
    private var shippingFee = 0.0
    private var payMoney = 0.0
    private var orderPayShould = 0.0
    private var orderPayActual = 0.0

    private var logisticsInvoiceType = 0
    private var logisticsInvoiceAmount = 0.0

    lateinit var orderId: String

    lateinit var orderItems: List<KCartProduct>
    lateinit var orderPayWay: TiyOrder.OrderPayWay
    lateinit var orderPayAccount: String
    lateinit var bankcard: BankCard
    lateinit var payNonce: String
    lateinit var addressId: String
    lateinit var extraInfo: String
    lateinit var postageRuleId: String
    lateinit var couponId: String
    lateinit var shippingInfoId: String
    /**
     * Computed once in setCheckoutInfo and used as the denominator of discountRate.
     */
    private var subtotal = 0.0
    /**
     * Starts at 0 and changes only in applyFullCut.
     */
    private var fullCutDiscount = 0.0
    private var fullCut: GlobalFullCut? = null

    private var shortageHandlerType = 0
    /**
     * Scale passed to NumberUtils.round for each item's share of the full-cut discount.
     */
    private val roundScale = 3
    private var taxNumber = ""
    private var businessName = ""


    private fun computeSubtotal(): Double {
        var s = 0.0
        orderItems.forEach {
            s = NumberUtils.add(s, NumberUtils.multiply(unitPrice(it), countProductQty(it)))
        }
        return s
    }

    /**
     * Takes the discount from fullCut when one was given; when fullCut is null, fullCutDiscount
     * keeps what it held, which is 0 on a fresh request.
     */
    private fun applyFullCut() {
        fullCutDiscount = fullCut?.fullCutDiscount ?: fullCutDiscount
    }

    /**
     * Picks the price of the last tier in list order whose minQuantity is at or below the item's
     * total quantity, and 0 if no tier qualifies. Example: with tiers (1, 5.0) and (10, 4.0),
     * quantity 12 gives 4.0 and quantity 6 gives 5.0. The result depends on list order, so a later
     * tier with a lower minQuantity overrides an earlier, higher one.
     */
    private fun unitPrice(product: KCartProduct): Double {
        val qty = countProductQty(product)
        var price = 0.0
        product.productPrices.forEach {
            if (it.minQuantity <= qty) {
                price = it.price
            }
        }
        return price
    }

    /**
     * Gives an item's share of the discount as unit price times discountRate times quantity.
     * Example: a discount of 10 on a subtotal of 100, for an item priced 4.0 with quantity 5,
     * gives 4.0 x 0.1 x 5 = 2.0 before rounding.
     */
    private fun calcFullCutAmount(product: KCartProduct): Double = NumberUtils.round(unitPrice(product) * discountRate() * countProductQty(product), roundScale)

    /**
     * An item's quantity is the sum of colorQty over its cart items, and 0 when it has none.
     */
    private fun countProductQty(product: KCartProduct): Int {
        var count = 0
        product.cartItems.forEach { count += it.colorQty }
        return count
    }

    /**
     * subtotal stays 0 until setCheckoutInfo runs, or when every line totals 0; the rate is then
     * 0.
     */
    private fun discountRate(): Double = if (subtotal == 0.0) 0.0 else fullCutDiscount / subtotal

    /**
     * A null product yields an empty map; productShowImg is added only when non-null because the
     * map's value type does not allow null.
     */
    private fun productToMap(product: KCartProduct?): Map<String, Any> {

        val map = HashMap<String, Any>()

        if (product != null) {
            with(map) {
                put("productId", product.productId)
                put("productCode", product.productCode)
                put("productName", product.productName)
                product.productShowImg?.let { put("productShowImg", it) }


                put("productNumber", countProductQty(product))

                put("productWeight", product.productWeight)
                put("currentPrice", unitPrice(product))
                // Holds this item's discount share, not the GlobalFullCut object; it reads
                // fullCutDiscount, so applyFullCut must run before this.
                put("fullCut", calcFullCutAmount(product))
                put("productItems", product.cartItems);

                put("priceUnit", product.productUnit);
            }
        }
        return map
    }

    private fun itemsToMaps(): List<Map<String, Any>> {

        val maps = arrayListOf<Map<String, Any>>()

        orderItems.forEach {
            maps.add(productToMap(it))
        }
        return maps
    }

    /**
     * The first two steps must stay in this order: applyFullCut updates fullCutDiscount before
     * itemsToMaps reads it through calcFullCutAmount.
     */
    fun buildCheckoutRequest(context: Context): String {
        applyFullCut()
        val jsonObject = JsonObject()
        val orderItemsJson = gson.toJsonTree(itemsToMaps())

        jsonObject.add("orderItems", orderItemsJson)
        jsonObject.addProperty("totalWeight", totalWeight)
        jsonObject.addProperty("totalMoney", totalMoney)
        jsonObject.addProperty("couponId", couponId)

        return this.buildRequestJson(context, jsonObject)
    }

    fun buildShippingRequest(context: Context): String {
        val shippingJson = JsonObject()
        with(shippingJson) {
            addProperty("orderId", orderId)
            addProperty("shippingWay", 0)
            addProperty("shippingFee", shippingFee)
            addProperty("totalMoney", totalMoney)
            addProperty("payMoney", payMoney)
            addProperty("addressId", addressId)
            addProperty("extraInfo", extraInfo)
            addProperty("shippingInfoId", shippingInfoId)
            addProperty("postageRuleId", postageRuleId)
            addProperty("logisticsInvoiceType", logisticsInvoiceType)
            addProperty("logisticsInvoiceAmount", logisticsInvoiceAmount)
            addProperty("taxNumber", taxNumber)
            addProperty("businessName", businessName)
            addProperty("shorageHandlerType", shortageHandlerType)
        }

        return buildRequestJson(context, shippingJson)
    }

    /**
     * bankCard is serialized on its own and added as a property, so it goes out as a JSON string
     * nested in the body rather than as an object; isNewAccount is always true.
     */
    fun buildPayRequest(context: Context): String {
        val payJson = com.google.gson.JsonObject()
        with(payJson) {
            addProperty("orderId", orderId)
            addProperty("orderPayWay", orderPayWay.code)
            addProperty("payNonce", payNonce)
            addProperty("orderPayShould", orderPayShould)
            addProperty("orderPayAccount", orderPayAccount)
            addProperty("orderPayActual", orderPayActual)
            addProperty("isNewAccount", true)

            val gson = Gson()
            addProperty("bankCard", gson.toJson(bankcard))
        }
        return buildRequestJson(context, payJson)
    }

    /**
     * orderItems must be assigned before countTotalWeight and computeSubtotal read it; the
     * subtotal is fixed here, so a changed cart needs another call.
     */
    fun setCheckoutInfo(orderItems: List<KCartProduct>, totalMoney: Double, fullCut: GlobalFullCut?, couponId: String): OrderSubmitRequest {
        this.orderItems = orderItems
        this.totalWeight = countTotalWeight()
        this.totalMoney = totalMoney
        this.couponId = couponId
        this.fullCut = fullCut
        this.subtotal = computeSubtotal()
        return this
    }

    fun setShippingInfo(orderId: String, shippingFee: Double, totalMoney: Double, payMoney: Double, addressId: String,
                        extraInfo: String, shippingInfoId: String, postageRuleId: String,
                        logisticsInvoiceType: Int, logisticsInvoiceAmount: Double,
                        taxNumber: String, businessName: String,
                        shortageHandlerType: Int): OrderSubmitRequest {
        this.orderId = orderId
        this.shippingFee = shippingFee
        this.totalMoney = totalMoney
        this.payMoney = payMoney
        this.addressId = addressId
        this.extraInfo = extraInfo
        this.shippingInfoId = shippingInfoId
        this.postageRuleId = postageRuleId
        this.logisticsInvoiceType = logisticsInvoiceType
        this.logisticsInvoiceAmount = logisticsInvoiceAmount
        this.taxNumber = taxNumber
        this.businessName = businessName
        this.shortageHandlerType = shortageHandlerType
        return this
    }


    /**
     * Also overwrites orderId, so the pay request uses this id even if setShippingInfo gave a
     * different one.
     */
    fun setPayInfo(payNonce: String, orderId: String, orderPayWay: TiyOrder.OrderPayWay,
                   orderPayActual: Double, orderPayShould: Double, orderPayAccount: String, bankCard: BankCard): OrderSubmitRequest {
        this.orderId = orderId
        this.payNonce = payNonce
        this.orderPayShould = orderPayShould
        this.orderPayWay = orderPayWay
        this.orderPayAccount = orderPayAccount
        this.orderPayActual = orderPayActual
        this.bankcard = bankCard
        return this
    }

    /**
     * Reads orderItems, so calling it before setCheckoutInfo throws. Example: a product weight of
     * 200 with color quantities 2 and 3 gives 400 + 600 = 1000.
     */
    fun countTotalWeight(): Int {
        var tw = 0
        orderItems.forEach { product ->
            product.cartItems.forEach {
                tw += it.colorQty * product.productWeight
            }
        }
        return tw
    }

}
