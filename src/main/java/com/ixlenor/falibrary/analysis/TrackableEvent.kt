/*
 * Defines the contract every TEvent enum implements: a mutable params map, a code to log, and
 * commit, with EventHelper holding the shared logic they delegate to.
 */
package com.ixlenor.falibrary.analysis

import android.content.Context
import app.session.ServiceLocator

@Suppress("EnumEntryName")
interface  TrackableEvent{
    var params: HashMap<String,String>

    fun addParam(key:String,value:String?):TrackableEvent

    fun codeForCommit():String
    object EventHelper{
        fun  putParam(event:TrackableEvent,key:String,value:String?):TrackableEvent{
            // Null becomes an empty string because the map holds only non-null values.
            event.params.put(key, value ?: "")
            return event
        }

        fun commitEvent(event:TrackableEvent, context: Context?){
            context ?: return
            val userInfo = ServiceLocator.getUserManager().getUserInfo()
            // Set last, so it overrides any caller-supplied userId.
            event.params["userId"] = userInfo?.userId ?: ""
            EventTracker.send(context,event.codeForCommit(),event.params)
        }

        fun replaceParams(event: TrackableEvent,params: HashMap<String, String>):TrackableEvent{
            event.params = params
            return event
        }
    }

    fun commit(context: Context?)
}
