/*
 * Parses the server's cart total reply into products, full-cut discount tiers, coupons and a piece
 * count. parseTotal lets the base class read the envelope, then updateWithoutTs passes each array
 * to its parser and stores the results on this instance, which parseTotal also returns. Parsing
 * also pushes the product list to the service obtained from ServiceLocator.
 */
package com.ixlenor.falibrary.web.cartinfo

import android.content.Context
import com.ixlenor.falibrary.entry.cart.KCartProduct
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.falibrary.entry.others.GlobalFullCut
import com.ixlenor.falibrary.utils.JsonUtils
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.cart.CartProductParser
import com.ixlenor.falibrary.web.coupon.CouponParser
import app.session.ServiceLocator
import app.json.getInt
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * 服务器购物车信息数据(商品，满减，优惠券)
 */
class CartTotalResponse : BaseResponse<CartTotalResponse>(){
    /**
     * Each parse replaces this list. It starts empty, so the getter never returns null before
     * parsing.
     */
    private var cartProducts: List<KCartProduct> = ArrayList()

    fun getCartProducts(): List<KCartProduct> {
        return cartProducts
    }

    private var fullCuts: List<GlobalFullCut> = emptyList()

    fun getFullCuts(): List<GlobalFullCut> {
        return fullCuts
    }

    /**
     * Each parse appends to this list instead of replacing it, so parsing twice on one instance
     * keeps the earlier coupons.
     */
    val coupons: MutableList<KCoupon> = java.util.ArrayList()

    /** Number of pieces in the cart, as the server counts them. */
    var cartCount = 0
        private set

    /**
     * A missing or empty array gives an empty list. Every element must be a JSON object, because
     * asJsonObject throws otherwise.
     */
    private fun parseCartProducts(ctx: Context, jcartProducts: JsonArray?): List<KCartProduct> {
        val list: MutableList<KCartProduct> = ArrayList()
        if (jcartProducts != null && !jcartProducts.isEmpty) {
            for (j in jcartProducts) {
                val jcart = j.asJsonObject
                list.add(CartProductParser.parseProduct(ctx, jcart))
            }
        }
        return list
    }

    private fun parseCoupons(ctx: Context, jcoupons: JsonArray?): List<KCoupon> {
        CouponParser.parseCoupons(jcoupons)
        return CouponParser.parseCoupons(jcoupons)
    }

    /**
     * Each element yields one GlobalFullCut, whose baseline comes from the fullCutTotal key. A
     * null array, or one that fails JsonUtils.isValidArray, gives an empty list.
     */
    private fun parseFullCuts(jfullCuts: JsonArray?): List<GlobalFullCut> {
        val fullCuts: MutableList<GlobalFullCut> = ArrayList()
        if (jfullCuts != null && JsonUtils.isValidArray(jfullCuts)) {
            for (obj in jfullCuts) {
                val jobj = obj.asJsonObject
                val fullCut = GlobalFullCut()
                fullCut.fullCutBaseLine= getDouble(jobj, "fullCutTotal")
                fullCut.fullCutDiscount = getDouble(jobj, "fullCutDiscount")
                fullCut.fullCutOrder= getInt(jobj, "fullCutOrder")
                fullCuts.add(fullCut)
            }
        }
        return fullCuts
    }

    /**
     * Returns this same object rather than a new one, as self does.
     */
    override fun newInstance(): CartTotalResponse {
        return self()
    }

    override fun self(): CartTotalResponse {
        return this
    }

    fun parseTotal(ctx: Context, totalJson: String): CartTotalResponse {
        val dataObj: JsonElement = parseBaseInfo(ctx, totalJson)
        val jobj = dataObj.asJsonObject
        updateWithoutTs(ctx, jobj)
        return this
    }

    /**
     * Does nothing when the object fails JsonUtils.isValidObject, so earlier values stay in place.
     */
    private fun updateWithoutTs(ctx:Context, totalObj: JsonObject){
        if (JsonUtils.isValidObject(totalObj)) {
            val jcartProducts  = totalObj.getAsJsonArray("cartItems")
            val jfullCuts  = totalObj.getAsJsonArray("fullCuts")
            val jcoupons  = totalObj.getAsJsonArray("coupons")
            cartProducts = parseCartProducts(ctx, jcartProducts)
            // toMutableList gives the service a copy, so later changes on the service side don't
            // alter cartProducts.
            ServiceLocator.getServiceI().setProducts(cartProducts.toMutableList())
            fullCuts  = parseFullCuts(jfullCuts)
            coupons.addAll(parseCoupons(ctx, jcoupons))
            cartCount = totalObj.getInt("cartCount")
        }
    }
}
