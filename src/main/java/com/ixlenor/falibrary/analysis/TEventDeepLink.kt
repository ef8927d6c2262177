/*
 * Lists deep-link analytics events, each logged under its code; committing through
 * TrackableEvent.EventHelper adds userId and sends the params.
 */
package com.ixlenor.falibrary.analysis

import android.content.Context
import com.ixlenor.falibrary.analysis.TrackableEvent.EventHelper

enum class TEventDeepLink(var code: String) : TrackableEvent {
    /**
     * Codes here use the us_other_ prefix rather than one named after deep links.
     */
    deep_link_product("us_other_deep_link_product"),
    deep_link_order("us_other_deep_link_order"),
    deep_link_activity("us_other_deep_link_activity"),
    deep_link_promoter("us_other_deep_link_promoter");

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
