/*
 * Lists login, password, coupon and rebate analytics events; each constant logs its code through
 * TrackableEvent.EventHelper, with params kept on the constant between commits.
 */
package com.ixlenor.falibrary.analysis

import android.content.Context
import com.ixlenor.falibrary.analysis.TrackableEvent.EventHelper

enum class TEventUser(var code: String) : TrackableEvent {
    login_email_login("us_user_login_email_login"),/*邮箱*/
    login_facebook_login("us_user_login_facebook_login"),
    login_forget_password("us_user_login_forget_password"),
    login_google_login("us_user_login_google_login"),
    login_join_us("us_user_login_skip_to_join"),
    login_twitter_login("us_user_login_twitter_login"),
    reseted_password("us_user_reseted_password"),
    /**
     * From here on the codes use the us_index_user_ prefix, not us_user_, even though they sit in
     * this enum.
     */
    year_end_rebate("us_index_user_year_end_rebate"),/*年终返利*/
    user_activie("us_index_user_activate"),/*激活*/
    user_coupons("us_index_user_my_coupons"),/*我的优惠券*/
    user_apply_coupon("us_index_user_apply_coupon"),/*申请优惠券*/
    user_unused_coupons("us_index_user_unused_coupons"),/*未使用*/
    user_expired_coupons("us_index_user_expired_coupons"),/*过期优惠券*/
    /**
     * Logs the us_other_ code exactly as spelled; changing it would produce a different event name
     * in analytics.
     */
    firebase_token("us_other_firbase_noti_token");

    override var params: HashMap<String, String> = hashMapOf()
    override fun addParam(key: String, value: String?): TrackableEvent =
        EventHelper.putParam(this, key, value)

    override fun codeForCommit(): String = code

    override fun commit(context: Context?) {
        EventHelper.commitEvent(this, context)
    }

    fun params(params: HashMap<String, String>): TrackableEvent =
        EventHelper.replaceParams(this, params)
}
