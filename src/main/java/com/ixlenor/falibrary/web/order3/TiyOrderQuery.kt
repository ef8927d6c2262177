/*
 * Parses either an order list or a single order from one response type. The companion parse
 * creates a fresh TiyOrderQuery and, according to the type flag, fills tiyOrders or tiyOrder
 * through OrderJsonParser.
 */
package com.ixlenor.falibrary.web.order3

import android.content.Context
import com.ixlenor.falibrary.entry.order.TiyOrder
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.order.OrderJsonParser
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * 订单列表和详情共用解析
 */
class TiyOrderQuery : BaseResponse<TiyOrderQuery>(){

    //订单详情
    var tiyOrder : TiyOrder? = null
        private set
    //订单集合
    var tiyOrders = mutableListOf<TiyOrder>()
        private set

    companion object factory {
        /**
         * Callers pass these values through getTypeArray and getTypeObject; any other type returns
         * a query with nothing parsed.
         */
        private val TYPE_ARRAY : Int = 1
        private val TYPE_OBJECT : Int = 2

        fun getTypeArray() : Int {
            return TYPE_ARRAY
        }

        fun getTypeObject() : Int{
            return TYPE_OBJECT
        }

        fun parse(context: Context, totalJson: String, type : Int) : TiyOrderQuery{
            val query = TiyOrderQuery()
            if (type == getTypeArray()){
                try {
                    val base = query.parseResponse(context, totalJson)
                    val arrayJson = base.asJsonArray
                    query.parseOrders(context, arrayJson)
                }catch (e : Exception){
                    query.parseResponse(context, totalJson)
                }
            }
            else if (type == getTypeObject()){
                // This branch has no catch, so content that is not an object, or a failure while
                // parsing, reaches the caller.
                val base = query.parseResponse(context, totalJson)
                val contentJson = base.asJsonObject
                query.parseOrder(context, contentJson)
            }
            return query
        }


    }

    private fun parseOrders(context: Context, contentJson : JsonArray){
        tiyOrders = OrderJsonParser.parseOrders(context, contentJson)
    }

    private fun parseOrder(context: Context, contentJson : JsonObject){
        tiyOrder = OrderJsonParser.parseOrder(context, contentJson)
    }


    override fun self(): TiyOrderQuery {
        return this
    }
}
