/*
 * Lists analytics events whose codes share the us_index_ prefix, grouped by section comments into
 * shop banners, search, shop categories, messages and user account actions. Each entry carries its
 * Firebase event name in code, and the remaining members forward to TrackableEvent.EventHelper as
 * in the other TEvent enums. A chain such as shop_rings.addParam(k, v).commit(ctx) writes into
 * that constant's shared params map and then logs it.
 */
package com.ixlenor.falibrary.analysis

import android.content.Context
import com.ixlenor.falibrary.analysis.TrackableEvent.EventHelper

enum class TEventIndex(var code: String) : TrackableEvent {
    /***商城***/
    /** banner **/
    shop_banner_search("us_index_shop_banner_search"),/*banner*/
    shop_banner_activity("us_index_shop_banner_activity"),/*banner*/
    shop_list_activity("us_index_shop_list_activity"),/*banner*/
    shop_activity_more("us_index_shop_list_activity_more"),/*banner*/

    /***商城***/
    /** 活动列表 **/
    shop_apply_membership("us_index_shop_apply_membership"),/*apply 条款弹窗*/

    search_search("us_index_search_search"),/*和风搜索*/
    search_struct_category("us_index_search_struct_category"),/*和风搜索*/
    search_third_level("us_index_search_third_level"),/*三级目录分类*/
    /**
     * Each category has its own constant, so a new category needs a new entry and code here.
     */
    shop_bangles("us_index_shop_bangles"),
    shop_earrings("us_index_shop_earrings"),
    shop_necklace("us_index_shop_necklace"),
    shop_scarves("us_index_shop_scarves"),
    shop_rings("us_index_shop_rings"),
    shop_anklet("us_index_shop_anklet"),
    shop_belt("us_index_shop_belt"),
    shop_brooch("us_index_shop_brooch"),
    shop_hair_jewelry("us_index_shop_hair_jewelry"),
    shop_hat("us_index_shop_hat"),
    shop_jewelry_set("us_index_shop_jewelry_set"),
    shop_key_chain("us_index_shop_key_chain"),
    shop_sunglass("us_index_shop_sunglass"),
    shop_tie("us_index_shop_tie"),
    shop_watch("us_index_shop_watch"),

    /***聊天***/
    msg_list("us_index_messager"),/*聊天列表*/
    msg_detail("us_index_messager_read"),/*聊天详情*/
    msg_meiqia("us_index_messager_meiqia"),/*美洽*/
    /***我的***/

    /***基本资料***/
    user_address_add("us_index_user_address_add"),/*收货地址*/
    user_address_delete("us_index_user_address_delete"),/*收货地址 删除*/
    user_address_edit("us_index_user_address_edit"),/*收货地址 编辑 */
    user_contact_us("us_index_user_contact_us"),/*contact us */
    user_create_account("us_index_user_create_account"),
    user_edit_avatars("us_index_user_edit_avatars"),/*编辑头像*/
    user_edit_password("us_index_user_edit_password"),/*编辑密码*/
    user_edit_userinfo("us_index_user_edit_userinfo"),/*编辑用户信息*/
    user_login("us_index_user_login"),/*登陆*/
    user_login_out("us_index_user_login_out"),/*退出登陆*/
    user_open_notification("us_index_user_open_notification"),
    user_orders("us_index_user_orders"),
    user_rate_app("us_index_user_rate_app"),
    user_shipping_address("us_index_user_shipping_address"),
    user_address_default("us_index_user_address_default"),

    user_uploade_img_library("us_index_user_uploade_img_library"),
    user_uploade_img_take("us_index_user_uploade_img_take"),/*拍照轮播*/
    user_userGuides("us_index_user_userGuides"),/*用户指南*/
    user_suggestions("us_index_user_suggestions"),/*用户建议*/
    user_apply_membership("us_index_user_apply_membership"),/*apply 条款弹窗*/
    user_reapply_membership("us_index_user_reapply_membership"),/*重新申请有单次行为*/
    user_rebate_detail("us_index_user_rebate_detail"),
    user_private_chat("us_index_user_private_chat"),/*私人*/
    user_activate_guide("us_index_user_activate_guide"),/*开通白金页*/

    /**
     * The name says user, but the code sent is us_index_search_element_toggling, and that is what
     * analytics sees.
     */
    user_toggling("us_index_search_element_toggling");

    /**
     * Shared by every use of the constant: with shop_rings, addParam("a", "1") then commit leaves
     * {a=1, userId} in place, and the next commit sends a again unless params() replaced the map.
     */
    override var params: HashMap<String, String> = hashMapOf()
    /**
     * A null value is stored as an empty string and a repeated key overwrites the old value;
     * returns this constant so calls chain.
     */
    override fun addParam(key: String, value: String?): TrackableEvent =
        EventHelper.putParam(this, key, value)

    override fun codeForCommit(): String = code

    /**
     * A null context sends nothing and leaves params untouched.
     */
    override fun commit(context: Context?) {
        EventHelper.commitEvent(this, context)
    }

    /**
     * The map is stored by reference, not copied.
     */
    fun params(params: HashMap<String, String>): TrackableEvent =
        EventHelper.replaceParams(this, params)
}
