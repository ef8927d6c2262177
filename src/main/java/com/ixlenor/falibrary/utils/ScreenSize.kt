/*
 * Caches the screen's pixel width and height, read from the given activity's default display. A
 * stored 0 means not loaded yet, and loading for either dimension refreshes both.
 */
package com.ixlenor.falibrary.utils

import android.app.Activity
import android.util.DisplayMetrics

object ScreenSize {
    private var width : Int = 0
    private var height : Int = 0

    @JvmStatic
    fun getWidth (activity: Activity?) : Int {
        if (width == 0){
            loadMetrics (activity)
        }
        return width
    }

    private fun loadMetrics (activity: Activity?) {
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        width = dm.widthPixels
        height = dm.heightPixels
    }

    fun getHeight (activity: Activity?) : Int {
        if (height == 0){
            loadMetrics (activity)
        }
        return height
    }
}
