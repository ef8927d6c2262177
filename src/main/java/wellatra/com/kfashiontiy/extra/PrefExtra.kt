/*
 * Read and write helpers for values handed between screens, such as the address or bank card being
 * edited or selected, order and browser bundles, message counters and notifications. Every
 * function goes to StoreHolder.instance() under an AppKeys key, and no function reads its Context
 * or Fragment receiver. Each getter passes a default to get: null for most bundles, the empty
 * string, false, 0, or a newly built empty UserAddress or BankCard. A screen that reads a value
 * depends on some earlier code having called the matching setter with the same key.
 */
package wellatra.com.kfashiontiy.extra

import android.content.Context
import androidx.fragment.app.Fragment
import app.session.AppKeys
import app.session.StoreHolder
import com.ixlenor.falibrary.entry.KActivity
import com.ixlenor.falibrary.entry.order.OrderShipTracking
import com.ixlenor.falibrary.entry.order.TiyOrderPackage
import com.ixlenor.falibrary.entry.others.AppVersion
import com.ixlenor.falibrary.entry.others.ShippingOption
import com.ixlenor.falibrary.entry.user.BankCard
import com.ixlenor.falibrary.entry.user.UserAddress
import wellatra.com.kfashiontiy.moudles.browser.BrowserFragment
import wellatra.com.kfashiontiy.moudles.cart.CartPlaceOrderFragment
import wellatra.com.kfashiontiy.moudles.shop.ShopDetailFragment
import wellatra.com.kfashiontiy.moudles.shop.list.QueryCondition

fun Context.getActivityInfo(): KActivity? {
    return StoreHolder.instance().get<KActivity?>(AppKeys.yspActivityInfo, null)
}

/**
 * The default is a new UserAddress() rather than null, built on each call, though the return type
 * still allows null.
 */
fun Context.getAddressModify(): UserAddress? {
    return StoreHolder.instance().get(AppKeys.yspAddressModifySet, UserAddress())
}

fun Context.getBankCardModify(): BankCard? {
    return StoreHolder.instance().get(AppKeys.yspBankCardModifySet, BankCard())
}

fun Context.setActivityInfo(bundle: KActivity) {
    StoreHolder.instance().put(AppKeys.yspActivityInfo, bundle)
}

fun Context.setAddressModify(address: UserAddress) {
    StoreHolder.instance().put(AppKeys.yspAddressModifySet, address)
}

fun Context.setBankCardModify(address: BankCard) {
    StoreHolder.instance().put(AppKeys.yspBankCardModifySet, address)
}

/**
 * Writes a boolean under any key the caller gives, not a fixed AppKeys key.
 */
fun Fragment.setBoolean(key: String, value: Boolean) {
    StoreHolder.instance().put(key, value)
}

/**
 * The default is a fresh BrowserBundle(true, "", "", ""), which lets the return type be non-null.
 */
fun Context.getBrowser(): BrowserFragment.BrowserBundle {
    return StoreHolder.instance().get<BrowserFragment.BrowserBundle>(AppKeys.yspBrowserSet, BrowserFragment.BrowserBundle(true, "", "", ""))
}

fun Context.setBrowser(info: BrowserFragment.BrowserBundle) {
    StoreHolder.instance().put(AppKeys.yspBrowserSet, info)
}

/**
 * Both message counters go through getInt and setInt, so they share the same Number conversion and
 * the default of 0.
 */
fun Context.getChatMsgNum(): Int {
    return getInt(AppKeys.tiyMessageSpNum)
}

fun Context.getCurrentDate(): String {
    return StoreHolder.instance().get(AppKeys.currentDateString, "")
}

fun Context.setCurrentDate(date: String) {
    StoreHolder.instance().put(AppKeys.currentDateString, date)
}

/**
 * The default value of 0 lets setChatMsgNum() with no argument clear the counter.
 */
fun Context.setChatMsgNum(value: Int = 0) {
    setInt(AppKeys.tiyMessageSpNum, value)
}

/**
 * Reads the value as a Number and converts it with toInt, so a stored Long or Double still yields
 * an Int: 3L gives 3 and 2.9 gives 2 (truncated), with 0 as the default.
 */
fun Context.getInt(key: String): Int {
    return StoreHolder.instance().get<Number>(key, 0).toInt()
}

fun Context.setInt(key: String, value: Int) {
    StoreHolder.instance().put(key, value)
}

/**
 * The default is a new empty ArrayList<ShippingOption>.
 */
fun Context.getNotifications(): MutableList<ShippingOption>? {
    return StoreHolder.instance().get<MutableList<ShippingOption>?>(AppKeys.tiyMessageSpNotification, ArrayList<ShippingOption>())
}

fun Context.setNotifications(notifications: MutableList<ShippingOption>) {
    StoreHolder.instance().put(AppKeys.tiyMessageSpNotification, notifications)
}

fun Context.getOrderDetail(): String {
    return StoreHolder.instance().get(AppKeys.yspOrderDetailSet, "")

}

fun Context.setOrderDetail(orderId: String) {
    StoreHolder.instance().put(AppKeys.yspOrderDetailSet, orderId)
}

fun Context.getOrderItemPackage(): TiyOrderPackage? {
    return StoreHolder.instance().get<TiyOrderPackage?>(AppKeys.yspOrderItemPackageSet, null)
}

fun Context.setOrderItemPackage(orderPackage: TiyOrderPackage) {
    StoreHolder.instance().put(AppKeys.yspOrderItemPackageSet, orderPackage)
}

fun Context.getOrderMsgNum(): Int {
    return getInt(AppKeys.tiyMessageSpOrder)
}

fun Context.setOrderMsgNum(value: Int = 0) {
    setInt(AppKeys.tiyMessageSpOrder, value)
}

/**
 * The default is null, so callers must handle the case where no order bundle has been put.
 */
fun Context.getOrderPlaceOrder(): CartPlaceOrderFragment.OrderBundle? {
    return StoreHolder.instance().get<CartPlaceOrderFragment.OrderBundle?>(AppKeys.yspOrderPlaceOrder, null)
}

fun Context.setOrderPlaceOrder(bundle: CartPlaceOrderFragment.OrderBundle) {
    StoreHolder.instance().put(AppKeys.yspOrderPlaceOrder, bundle)
}

/**
 * With false as the default, a flag that was never put reads as no success.
 */
fun Context.getOrderPlaceSuccess(): Boolean {
    return StoreHolder.instance().get(AppKeys.yspOrderPlaceSuccSet, false)
}

fun Context.setOrderPlaceSuccess(value: Boolean) {
    StoreHolder.instance().put(AppKeys.yspOrderPlaceSuccSet, value)
}

fun Context.setOrderShipping(orderShipTracking: OrderShipTracking) {
    StoreHolder.instance().put(AppKeys.yspOrderShippingSet, orderShipTracking)
}

fun Context.getOrderShipping(): OrderShipTracking? {
    return StoreHolder.instance().get<OrderShipTracking?>(AppKeys.yspOrderShippingSet, null)
}

fun Context.getProductDetailParam(): ShopDetailFragment.ProductDeitailParam? {
    return StoreHolder.instance().get<ShopDetailFragment.ProductDeitailParam?>(AppKeys.yspProductDetailParam, null)
}

fun Context.setProductDetailParam(bundle: ShopDetailFragment.ProductDeitailParam) {
    StoreHolder.instance().put(AppKeys.yspProductDetailParam, bundle)
}

fun Context.getQueryCondition(): QueryCondition? {
    return StoreHolder.instance().get<QueryCondition?>(AppKeys.yspQueryCondition, null)
}

/**
 * Accepts null and passes it straight to put, as setSelectAddress and setSelectBankCard also do.
 */
fun Context.setQueryCondition(condition: QueryCondition?) {
    StoreHolder.instance().put(AppKeys.yspQueryCondition, condition)
}

fun Context.getRefundService(): String {
    return StoreHolder.instance().get(AppKeys.yspRefundServiceSet, "")
}

fun Context.setRefundService(refundId: String) {
    StoreHolder.instance().put(AppKeys.yspRefundServiceSet, refundId)
}

/**
 * Uses the same fallback as getAddressModify, a new UserAddress(), and getSelectBankCard does the
 * same with BankCard().
 */
fun Context.getSelectAddress(): UserAddress? {
    return StoreHolder.instance().get(AppKeys.yspSelectAddress, UserAddress())
}

fun Context.setSelectAddress(address: UserAddress?) {
    StoreHolder.instance().put(AppKeys.yspSelectAddress, address)
}

fun Context.getSelectBankCard(): BankCard? {
    return StoreHolder.instance().get(AppKeys.yspSelectBankCard, BankCard())
}

fun Context.setSelectBankCard(card: BankCard?) {
    StoreHolder.instance().put(AppKeys.yspSelectBankCard, card)
}

fun Context.setAppVersion(value: AppVersion) {
    StoreHolder.instance().put(AppKeys.appVersion, value)
}

/**
 * The same values for callers that pass the context first, e.g. PrefExtra.getChatMsgNum(ctx).
 * The setters do nothing without a context.
 */
object PrefExtra {
    /**
     * Getters take a non-null Context and forward directly. The object covers only some of the
     * extensions; for example, it has no forwarder for getNotifications or getQueryCondition.
     */
    fun getActivityInfo(ctx: Context): KActivity? = ctx.getActivityInfo()
    fun setActivityInfo(ctx: Context?, bundle: KActivity) { ctx?.setActivityInfo(bundle) }
    fun getAddressModify(ctx: Context): UserAddress? = ctx.getAddressModify()
    fun getBrowser(ctx: Context): BrowserFragment.BrowserBundle = ctx.getBrowser()
    fun getChatMsgNum(ctx: Context): Int = ctx.getChatMsgNum()
    /**
     * The value defaults to 0 here as in the extension, so PrefExtra.setChatMsgNum(ctx) clears the
     * count.
     */
    fun setChatMsgNum(ctx: Context?, value: Int = 0) { ctx?.setChatMsgNum(value) }
    fun getOrderMsgNum(ctx: Context): Int = ctx.getOrderMsgNum()
    fun setOrderMsgNum(ctx: Context?, value: Int = 0) { ctx?.setOrderMsgNum(value) }
    fun setNotifications(ctx: Context?, notifications: MutableList<ShippingOption>) { ctx?.setNotifications(notifications) }
    fun getOrderDetail(ctx: Context): String = ctx.getOrderDetail()
    fun setOrderDetail(ctx: Context?, orderId: String) { ctx?.setOrderDetail(orderId) }
    fun getOrderItemPackage(ctx: Context): TiyOrderPackage? = ctx.getOrderItemPackage()
    fun setOrderItemPackage(ctx: Context?, orderPackage: TiyOrderPackage) { ctx?.setOrderItemPackage(orderPackage) }
    fun getOrderPlaceOrder(ctx: Context): CartPlaceOrderFragment.OrderBundle? = ctx.getOrderPlaceOrder()
    fun setOrderPlaceOrder(ctx: Context?, bundle: CartPlaceOrderFragment.OrderBundle) { ctx?.setOrderPlaceOrder(bundle) }
    fun setOrderPlaceSuccess(ctx: Context?, value: Boolean) { ctx?.setOrderPlaceSuccess(value) }
    fun getOrderShipping(ctx: Context): OrderShipTracking? = ctx.getOrderShipping()
    fun setOrderShipping(ctx: Context?, orderShipTracking: OrderShipTracking) { ctx?.setOrderShipping(orderShipTracking) }
    fun setProductDetailParam(ctx: Context?, bundle: ShopDetailFragment.ProductDeitailParam) { ctx?.setProductDetailParam(bundle) }
    fun getRefundService(ctx: Context): String = ctx.getRefundService()
    fun setRefundService(ctx: Context?, refundId: String) { ctx?.setRefundService(refundId) }
    fun getSelectAddress(ctx: Context): UserAddress? = ctx.getSelectAddress()
    fun setSelectAddress(ctx: Context?, address: UserAddress?) { ctx?.setSelectAddress(address) }
    fun getSelectBankCard(ctx: Context): BankCard? = ctx.getSelectBankCard()
    fun setAppVersion(ctx: Context?, value: AppVersion) { ctx?.setAppVersion(value) }
}
