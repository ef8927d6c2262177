/*
 * Lists first-launch, fragment, update-prompt and request-error analytics events, each sent under
 * its code via TrackableEvent.EventHelper.
 */
package com.ixlenor.falibrary.analysis

import android.content.Context
import com.ixlenor.falibrary.analysis.TrackableEvent.EventHelper

enum class TEventOther(var code: String) : TrackableEvent {
    first_launch_sign_up("us_first_launch_sign_up"),/*登录注册页*/
    first_launch_sign_in("us_first_launch_sign_in"),
    first_launch_join_facebook("us_first_launch_join_facebook"),
    first_launch_join_google("us_first_launch_join_google"),
    first_launch_skip("us_first_launch_skip"),
    fragment_enter("us_fragment_enter"),
    fragment_exit("us_fragment_exit"),
    /**
     * force_update_not and force_update_yes use the same codes as TEventUpdate's update_not and
     * update_yes, so either enum produces the same event names.
     */
    force_update_not("us_force_update_not"),
    request_errer("us_request_errer"),
    force_update_yes("us_force_update_yes");

    /**
     * Per-constant and never cleared here.
     */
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
