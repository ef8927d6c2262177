/*
 * Lists activity analytics events; each entry's code becomes the logged event name, and all param
 * and commit calls pass to TrackableEvent.EventHelper.
 */
package com.ixlenor.falibrary.analysis

import android.content.Context
import com.ixlenor.falibrary.analysis.TrackableEvent.EventHelper

enum class TEventActivity(var code: String) : TrackableEvent {
    models_delete("us_activity_models_delete"),

    skip_to_detail("us_activity_skip_to_detail");

    /**
     * One map per constant, shared by every use of it; keys stay between commits.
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
