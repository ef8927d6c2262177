/*
 * Logs a named Firebase Analytics event whose parameters are copied from a string map;
 * EventHelper.commitEvent calls it.
 */
package com.ixlenor.falibrary.analysis

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class EventTracker {

    companion object Dispatcher {
        fun send(context: Context, eventName:String, param: HashMap<String, String>) {
            val bundle =  Bundle()
            // Each key becomes a string extra; an empty map logs the event with an empty bundle.
            for (key in param.keys) {
                bundle.putString(key,param[key])
            }
            Firebase.analytics.logEvent(eventName, bundle)
        }
    }
}
