/*
 * Lists the two update-prompt analytics events, logged under their code via
 * TrackableEvent.EventHelper.
 */
package com.ixlenor.falibrary.analysis

import android.content.Context
import com.ixlenor.falibrary.analysis.TrackableEvent.EventHelper

enum class TEventUpdate(var code: String) : TrackableEvent {
    /**
     * These codes match TEventOther's force_update_yes and force_update_not, so analytics cannot
     * tell which enum sent them.
     */
    update_yes("us_force_update_yes"),/*更新页*/
    update_not("us_force_update_not");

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
