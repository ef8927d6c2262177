/*
 * Turns Gson trees from order responses into order entities. parseOrder reads one order and hands
 * its nested sections to parsePackages, parseAddress and parseOrderStatus; parsePackages in turn
 * uses parseRefundService, parseProducts, parseShippingService and parsePackageStatus for each
 * package. Products go through parseProduct, parseProductItems and parseProductItem, while refund
 * data goes through parseRefundProducts and parseRefundItems, which reuse parseProductItem. Most
 * of these parsers start from a default-built entity and return it as is when handed JsonNull, so
 * a null section gives an empty object or empty list. Unit names are looked up in
 * ServiceLocator.configCache as products are parsed.
 */
package com.ixlenor.falibrary.web.order

import android.content.Context
import app.json.getDouble
import app.json.getInt
import app.json.getString
import app.session.ServiceLocator
import com.ixlenor.falibrary.entry.order.KOrderProduct
import com.ixlenor.falibrary.entry.order.KOrderProductItem
import com.ixlenor.falibrary.entry.order.TiyOrder
import com.ixlenor.falibrary.entry.order.TiyOrderPackage
import com.ixlenor.falibrary.entry.order.TiyOrderPackageStatus
import com.ixlenor.falibrary.entry.order.TiyOrderStatus
import com.ixlenor.falibrary.entry.order.TiyRefundItem
import com.ixlenor.falibrary.entry.order.TiyRefundProduct
import com.ixlenor.falibrary.entry.order.TiyRefundService
import com.ixlenor.falibrary.entry.user.UserAddress
import com.ixlenor.falibrary.web.callback.JsonHelper
import com.ixlenor.falibrary.web.coupon.CouponParser
import com.ixlenor.falibrary.web.parse.EntryParser
import com.ixlenor.falibrary.web.parser.ProductParser
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Every parser sits in the companion object, so callers use OrderJsonParser.parseOrder and the
 * others without making an instance.
 */
class OrderJsonParser : JsonHelper() {

    companion object {

        /**
         * Private, and reached only from parseOrder. Each flag is true only when its integer field
         * is exactly 1, so canPay of 0 or 2 both give showPay false.
         */
        private fun parseOrderStatus(_context: Context, orderStatusObject: JsonElement): TiyOrderStatus {
            val orderStatus = TiyOrderStatus()
            // A JsonNull element yields the default status. Any other element that is not an
            // object makes asJsonObject throw IllegalStateException.
            if (orderStatusObject.isJsonNull) return orderStatus
            //解析数据
            orderStatus.statusCode = getInt(orderStatusObject.asJsonObject, "statusCode")
            orderStatus.statusName = getString(orderStatusObject.asJsonObject, "statusName")
            orderStatus.statusMsg = getString(orderStatusObject.asJsonObject, "statusMsg")
            orderStatus.showPay = getInt(orderStatusObject.asJsonObject, "canPay") == 1
            orderStatus.showDelete = getInt(orderStatusObject.asJsonObject, "canDelete") == 1
            orderStatus.showCancel = getInt(orderStatusObject.asJsonObject, "canCancel") == 1
            return orderStatus
        }

        /**
         * This parser checks isJsonObject rather than isJsonNull. A null, primitive or array
         * element therefore yields a default UserAddress instead of throwing, and only a real
         * object is passed to EntryParser.
         */
        fun parseAddress(_context: Context, productInfoColorObject: JsonElement): UserAddress {
            var address = UserAddress()
            if (productInfoColorObject.isJsonObject) {
                address = EntryParser.factory.parseUserAddress(productInfoColorObject.asJsonObject)
            }
            return address
        }

        /**
         * Fills one KOrderProduct from its object. A JsonNull input returns the default product.
         * The nested productItems array and productShowImg object are parsed by their own helpers.
         */
        fun parseProduct(_context: Context, productObject: JsonElement): KOrderProduct {
            val product = KOrderProduct()
            if (productObject.isJsonNull) return product

            val o = productObject.asJsonObject
            product.orderItemId = getString(o, "orderItemId")
            product.productId = getString(o, "productId")
            product.productName = getString(o, "productName")
            product.productCode = getString(o, "productCode")
            product.productNumber = getInt(o, "productNumber")
            product.productWeight = getInt(o, "productWeight")
            product.fullCut = getDouble(o, "fullCut")
            product.currentPrice = getDouble(o, "currentPrice")
            product.currentPriceArea = getString(o, "currentPriceArea")
            product.priceUnit = getInt(o, "priceUnit")
            // This lookup must come after priceUnit is assigned, because the unit name is derived
            // from that code.
            product.priceUnitName = ServiceLocator.configCache.getUnitName(product.priceUnit)

            //product items
            val jsonElement = getJson2Json(o, "productItems")
            // parseProductItems returns an empty list when it gets JsonNull, so an order line with
            // a null item array still gets a non-null list.
            product.productItems = parseProductItems(_context, jsonElement)
            //show image
            product.productShowImg = ProductParser.READER.parseImageSet(o.getAsJsonObject("productShowImg"))

            return product
        }

        /**
         * Builds one KOrderProduct per array element, in array order, through parseProduct. A
         * JsonNull input gives an empty list.
         */
        fun parseProducts(_context: Context, productsObject: JsonElement): MutableList<KOrderProduct> {
            val products = mutableListOf<KOrderProduct>()
            if (productsObject.isJsonNull) return products

            val product = KOrderProduct()
            val productsArray = productsObject.asJsonArray
            for (i in productsArray) {
                val p = parseProduct(_context, i)
                products.add(p)
            }
            return products
        }

        /**
         * This parser guards against a Kotlin null array, not JsonNull. Each element must be a
         * JSON object, or asJsonObject throws.
         */
        fun parseOrders(_context: Context, ordersArray: JsonArray?): MutableList<TiyOrder> {
            val orders = mutableListOf<TiyOrder>()
            if (null == ordersArray) return orders

            for (i in ordersArray) {
                // Each order is parsed in full, including its packages, products and refund
                // service, before the next element is read.
                val o = parseOrder(_context, i.asJsonObject)
                orders.add(o)
            }
            return orders
        }

        /**
         * Builds one TiyOrderPackage per array element. Each nested section goes to the matching
         * helper, and each helper returns a default value on JsonNull.
         */
        fun parsePackages(_context: Context, packagesArray: JsonElement): MutableList<TiyOrderPackage> {
            val packages = mutableListOf<TiyOrderPackage>()
            if (packagesArray.isJsonNull) return packages

            for (i in packagesArray.asJsonArray) {
                val o = i.asJsonObject
                val p = TiyOrderPackage()

                p.packageId = getJson2String(o, "packageId")
                p.shippingNumber = getJson2String(o, "shippingNumber")
                p.shippingTimeStamp = getJson2Long(o, "shippingTimeStamp")
                // The numeric packageStatus and the packageState object are two separate fields.
                // Both are read and kept side by side.
                p.packageStatus = getJson2Int(o, "packageStatus")
                //service
                val serviceRequestJson = getJson2Json(o, "serviceRequest")
                // Every package gets a TiyRefundService. When serviceRequest is JsonNull, that
                // service has default fields.
                p.packageService = parseRefundService(_context, serviceRequestJson)
                //products
                val productsJson = getJson2Json(o, "packageProducts")
                // packageProducts runs through the same product parser as order lines, so unit
                // names are resolved here too.
                p.packageProducts = parseProducts(_context, productsJson)
                //order id
                p.orderId = getString(o, "orderId")
                //shipping service
                p.shippingService = parseShippingService(_context, getJson2Json(o, "shippingService"))
                //package name
                p.packageName = getString(o, "packageName")
                // packageStatusMsg and packageStatusName are plain strings on the package. They
                // are set apart from the statusMsg and statusName held in packageState.
                p.packageStatusMsg = getString(o, "packageStatusMsg")
                p.packageStatusName = getString(o, "packageStatusName")
                //package status
                val packageStateJson = getJson2Json(o, "packageState")
                // parsePackageStatus keeps the defaults of TiyOrderPackageStatus when packageState
                // is JsonNull.
                p.packageState = parsePackageStatus(_context, packageStateJson)

                packages.add(p)
            }

            return packages
        }

        /**
         * Shared by order products and by refund items, where it parses the orderProductItem
         * field. Colour, size and quantity come straight from the object.
         */
        fun parseProductItem(_context: Context, itemObject: JsonElement): KOrderProductItem {
            val item = KOrderProductItem()
            if (itemObject.isJsonNull) return item
            val o = itemObject.asJsonObject
            item.itemId = getString(o, "itemId")
            item.colorName = getString(o, "colorName")
            item.colorCode = getString(o, "colorCode")
            item.colorQty = getInt(o, "colorQty")
            item.colorSize = getString(o, "colorSize")
            item.colorSizeCode = getString(o, "colorSizeCode")
            return item
        }

        /**
         * Maps each array element through parseProductItem and keeps the array order. JsonNull
         * gives an empty list.
         */
        fun parseProductItems(_context: Context, itemsObject: JsonElement): MutableList<KOrderProductItem> {
            val items = mutableListOf<KOrderProductItem>()
            if (itemsObject.isJsonNull) return items

            for (i in itemsObject.asJsonArray) {
                val item: KOrderProductItem = parseProductItem(_context, i)
                items.add(item)
            }
            return items
        }

        /**
         * Reads the service request attached to a package. The integer receiveStatus is converted
         * through TiyRefundService.Status.fromCode rather than being stored raw.
         */
        fun parseRefundService(_context: Context, serviceObject: JsonElement): TiyRefundService {
            val service = TiyRefundService()
            if (serviceObject.isJsonNull) return service
            val s = serviceObject.asJsonObject
            service.id = getJson2String(s, "id")
            service.orderId = getJson2String(s, "orderId")
            service.packageId = getJson2String(s, "packageId")
            // The enum mapping is done by fromCode. Which codes it accepts is decided there.
            service.receiveStatus = TiyRefundService.Status.fromCode(getJson2Int(s, "receiveStatus"))
            service.createTimeStamp = getJson2Long(s, "createTimeStamp")
            service.responseTimeStamp = getJson2Long(s, "responseTimeStamp")
            service.responseMsg = getJson2String(s, "responseMsg")
            return service
        }

        /**
         * A JsonNull input returns the default status.
         */
        fun parsePackageStatus(_context: Context, packageStateObject: JsonElement): TiyOrderPackageStatus {
            val status = TiyOrderPackageStatus()
            if (packageStateObject.isJsonNull) return status
            status.statusCode = getInt(packageStateObject.asJsonObject, "statusCode")
            status.statusName = getString(packageStateObject.asJsonObject, "statusName")
            // The JSON key is statusMsg, but it is stored in statusDesc. Renaming either side
            // breaks this mapping.
            status.statusDesc = getString(packageStateObject.asJsonObject, "statusMsg")
            // showRefund is true only when canRefund equals 1.
            status.showRefund = getInt(packageStateObject.asJsonObject, "canRefund") == 1
            return status
        }

        /**
         * Reads carrier code, name and image URL. JsonNull gives a default ShippingService.
         */
        fun parseShippingService(_context: Context, shipObject: JsonElement): TiyOrderPackage.ShippingService {
            val service = TiyOrderPackage.ShippingService()
            if (shipObject.isJsonNull) return service

            service.code = getString(shipObject.asJsonObject, "code")
            service.name = getString(shipObject.asJsonObject, "name")
            service.imgUrl = getString(shipObject.asJsonObject, "imgUrl")

            return service
        }

        /**
         * Builds one TiyRefundItem per element. The raw reasonCode and reason text are both kept,
         * and status goes through TiyRefundItem.Status.fromCode.
         */
        fun parseRefundItems(_context: Context, productsArray: JsonElement): MutableList<TiyRefundItem> {
            val items = mutableListOf<TiyRefundItem>()
            if (productsArray.isJsonNull) return items

            for (productObject in productsArray.asJsonArray) {
                val item = TiyRefundItem()
                val s = productObject.asJsonObject
                item.id = getJson2String(s, "id")
                item.qty = getJson2Int(s, "qty")
                item.reason = getJson2String(s, "reason")
                item.reasonCode = getJson2Int(s, "reasonCode")
                item.orderItemId = getJson2String(s, "orderItemId")
                val attaches = mutableListOf<String>()
                // Each attachs element is read with asString. A non-primitive element, such as a
                // nested object, makes Gson throw.
                for (ele in s.getAsJsonArray("attachs")) {
                    attaches.add(ele.asString)
                }
                item.attachs = attaches
                item.statusMsg = getJson2String(s, "statusMsg")
                item.status = TiyRefundItem.Status.fromCode(getJson2Int(s, "status"))
                // The refunded line is parsed with the same item parser used for order products.
                item.orderItem = parseProductItem(_context, s.get("orderProductItem"))
                // Unlike the other fields of this item, refundAmount is read with getDouble rather
                // than a getJson2 helper.
                item.refundAmount = getDouble(s, "refundAmount")

                items.add(item)
            }

            return items
        }

        /**
         * Groups refund items under the product they belong to, one TiyRefundProduct per element.
         * JsonNull gives an empty list.
         */
        fun parseRefundProducts(_context: Context, productsArray: JsonElement): MutableList<TiyRefundProduct> {
            val products = mutableListOf<TiyRefundProduct>()
            if (productsArray.isJsonNull) return products

            for (productObject in productsArray.asJsonArray) {
                val product = TiyRefundProduct()
                val s = productObject.asJsonObject
                // The product id is read from the id key here, while order products use productId.
                product.productId = getString(s, "id")
                product.productCode = getString(s, "productCode")
                product.productName = getString(s, "productName")
                //refund items
                product.refundItems = parseRefundItems(_context, s.get("refundItems"))
                //product price
                product.productPrice = getDouble(s, "productPrice")
                //show image
                product.productShowImg = ProductParser.READER.parseImageSet(s.getAsJsonObject("productShowImg"))
                //unit
                product.productUnit = getInt(s, "productUnit")
                // Like priceUnitName in parseProduct, this is resolved only after productUnit is
                // set.
                product.productUnitName = ServiceLocator.configCache.getUnitName(product.productUnit)

                products.add(product)
            }

            return products
        }

        /**
         * Builds a full TiyOrder from one order object. The required fields are read first, then
         * nested sections are parsed. Optional keys are read only when has() finds them, so a
         * missing key leaves the default value of TiyOrder untouched.
         */
        fun parseOrder(_context: Context, orderInfoObject: JsonObject): TiyOrder {
            var order = TiyOrder()
            //order id, 订单id, String
            order.orderId = getJson2String(orderInfoObject, "orderId")
            //order should pay, 订单应付, double
            order.orderPayShould = getJson2Double(orderInfoObject, "orderPayShould")
            //order pay actual, 订单实付, double
            order.orderPayActual = getJson2Double(orderInfoObject, "orderPayActual")
            //order pay account, 订单支付账号, String
            order.orderPayAccount = getJson2String(orderInfoObject, "orderPayAccount")
            //order pay serial number, 支付流水号, String
            order.orderPaySerialNumber = getJson2String(orderInfoObject, "orderPaySerialNumber")
            //order create time stamp, 下单时间戳, long
            order.orderCreateTimeStamp = getJson2Long(orderInfoObject, "orderCreateTimeStamp")
            //extra information, 额外信息, String
            order.extraInfo = getJson2String(orderInfoObject, "extraInfo")
            //order full cut, 满减, double
            order.orderFullCut = getJson2Double(orderInfoObject, "orderFullCut")
            //order shipping fee, 运费, double
            order.orderShippingFee = getJson2Double(orderInfoObject, "orderShippingFee")
            //order pay time stamp, 订单支付时间戳, long
            order.orderPayTimeStamp = getJson2Long(orderInfoObject, "orderPayTimeStamp")
            //order total weight, 订单总重量, int
            order.orderTotalWeight = getJson2Int(orderInfoObject, "orderTotalWeight")
            //order pay way, 订单支付方式, enum
            order.orderPayWay = TiyOrder.OrderPayWay.fromCode(getInt(orderInfoObject, "orderPayWay"))
            //has service request, 是否有服务订单, bool
            val hasService = getJson2Int(orderInfoObject, "hasServiceRequest")
            // Only the value 1 counts as having a service request. For example, 0 or 2 both leave
            // hasServiceRequest false.
            order.hasServiceRequest = hasService == 1
            //order packages, 订单关联包裹, list<TiyOrderPackage>
            val packagesObj = getJson2Json(orderInfoObject, "orderPackages")
            // Packages carry the products, shipping and refund data, so most of the nested parsing
            // of an order happens inside this call.
            order.orderPackages = parsePackages(_context, packagesObj)
            //address
            order.address = parseAddress(_context, getJson2Json(orderInfoObject, "address"))
            //invoice type
            if (orderInfoObject.has("logisticsInvoiceType")) {
                // Set only when the key exists, so orders without invoice data keep the default
                // invoice type.
                order.logisticsInvoiceType = getJson2Int(orderInfoObject, "logisticsInvoiceType")
            }
            //invoice amount
            if (orderInfoObject.has("logisticsInvoiceAmount")) {
                order.logisticsInvoiceAmount = getJson2String(orderInfoObject, "logisticsInvoiceAmount")
            }
            //coupon
            if (orderInfoObject.has("coupon")) {
                // The coupon object is handed to CouponParser only when the key is present.
                // Otherwise order.coupon keeps its default.
                order.coupon = CouponParser.parseCoupon(orderInfoObject.getAsJsonObject("coupon"))
            }
            //important note
            if (orderInfoObject.has("importantNote")) {
                order.importantNote = getJson2String(orderInfoObject, "importantNote")
            }
            //订单状态
            order.orderState = parseOrderStatus(_context, getJson2Json(orderInfoObject, "orderState"))
            // paypal address
            if (orderInfoObject.has("enablePaypalAddress")) {
                // Like the other flags in this file, the PayPal address option is enabled only
                // when the value equals 1.
                order.enablePaypalAddress = getJson2Int(orderInfoObject, "enablePaypalAddress") == 1
            }
            // tax number
            if (orderInfoObject.has("taxNumber")) {
                order.taxNumber = getJson2String(orderInfoObject, "taxNumber")
            }
            // business name
            if (orderInfoObject.has("businessName")) {
                order.businessName = getJson2String(orderInfoObject, "businessName")
            }

            //shorageHandler
            if (orderInfoObject.has("shorageHandlerType")) {
                // The key is spelled shorageHandlerType in both the JSON and the field. Both
                // spellings have to match for this value to be read.
                order.shorageHandlerType = getJson2Int(orderInfoObject, "shorageHandlerType")
            }

            return order
        }

    }
}
