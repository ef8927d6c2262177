/*
 * Lists analytics events for the camera and photo-review screens; addParam, params and commit pass
 * to TrackableEvent.EventHelper, which sends code with userId added.
 */
package com.ixlenor.falibrary.analysis

import android.content.Context
import com.ixlenor.falibrary.analysis.TrackableEvent.EventHelper

enum class TEventTry(var code: String) : TrackableEvent {
    detail_help("us_try_detail_help"),/*详情*/
    detail_retake("us_try_detail_retake"),
    detail_use_photo("us_try_detail_use_photo"),
    help("us_try_help"),
    switch_camera("us_try_switch_camera"),
    switch_flash("us_try_switch_flash"),
    take_photo("us_try_take_photo");

    /**
     * Holds keys for this constant across all commits until params() swaps the map.
     */
    override var params: HashMap<String, String> = hashMapOf()
    override fun addParam(key: String, value: String?): TrackableEvent =
        EventHelper.putParam(this, key, value)

    override fun codeForCommit(): String = code

    /**
     * Skipped entirely when context is null.
     */
    override fun commit(context: Context?) {
        EventHelper.commitEvent(this, context)
    }

    fun params(params: HashMap<String, String>): TrackableEvent =
        EventHelper.replaceParams(this, params)
}
