/*
 * Lists shop-list and product-detail analytics events; entries hold the Firebase event name in
 * code, and the interface members forward to TrackableEvent.EventHelper for params and sending.
 */
package com.ixlenor.falibrary.analysis

import android.content.Context
import com.ixlenor.falibrary.analysis.TrackableEvent.EventHelper

enum class TEventShop(var code: String) : TrackableEvent {
    list_search("us_shop_list_search"),/*搜索*/
    list_sort("us_shop_list_sort"),/*排序*/

    /**
     * Unlike most entries, the name already carries the us_ prefix; the logged name is still the
     * code.
     */
    us_shop_list_filter("us_shop_list_filter"),//商场列表过滤商品

    //点击确认弹窗的排序事件
    list_sort_selected("us_shop_list_sort_selected"),/*商品排序*/
    list_gender("us_shop_list_gender"),/*性别*/
    list_gender_selected("us_shop_list_gender_selected"),/*性别的排序*/
    list_skip_to_cart("us_shop_list_skip_to_cart"),/*去购物车页面*/
    /********************详情页*********************/
    detail_change_number("us_shop_detail_change_number"),
    detail_model_show("us_shop_detail_model_show"),/*不设置*/
    detail_try_on("us_shop_detail_try_on"),/*尝试*/
    detail_model_not_show("us_shop_detail_model_not_show"),/*不设置*/
    detail_add_to_cart("us_shop_detail_add_to_cart"),/*添加到购物车*/
    detail_more_reviews("us_shop_detail_more_reviews"),/*评论 查看更多*/
    detail_product_count("us_shop_detail_product_count"),/*(轮播)*/
    detail_productType_count("us_shop_detail_productType_count"),/*(库存1、2，3+)*/
    detail_select_model("us_shop_detail_select_model"),/*选中模特*/
    detail_sharing("us_shop_detail_sharing"),/*分享*/
    detail_skip_to_cart("us_shop_detail_skip_to_cart"),/*跳到购物车*/
    /**
     * The logged codes for detail_shipping and detail_protection end in _h5, which the entry names
     * lack.
     */
    detail_shipping("us_shop_detail_shipping_h5"),/*物流详情页*/
    detail_protection("us_shop_detail_protection_h5"),/*保护详情页*/
    us_shop_detail_size_guide("us_shop_detail_size_guide"),//购物详情页选择衣服尺寸
    //点击图片 调到详情页
    list_skip_to_detail("us_shop_list_skip_to_detail");

    /**
     * State lives on the enum constant, so successive or concurrent uses of one entry see each
     * other's keys.
     */
    override var params: HashMap<String, String> = hashMapOf()
    override fun addParam(key: String, value: String?): TrackableEvent =
        EventHelper.putParam(this, key, value)

    override fun codeForCommit(): String = code

    override fun commit(context: Context?) {
        EventHelper.commitEvent(this, context)
    }

    /**
     * Replaces the whole map, so keys added earlier to this constant are dropped from later
     * commits.
     */
    fun params(params: HashMap<String, String>): TrackableEvent =
        EventHelper.replaceParams(this, params)
}
