/*
 * Sets the visibility of any number of views in one call, and each setter returns the same
 * instance so calls chain, as in from(ctx).show(a).hide(b, c). The context argument is not kept.
 */
package com.ixlenor.falibrary.utils

import android.content.Context
import android.view.View

/**
 * 用于简化一组设控件的状态
 */
class ViewVisibility(context: Context?) {

    fun setGone (vararg views : View) : ViewVisibility {
        views.forEach { view ->
            view.visibility = View.GONE
        }
        return this
    }

    /**
     * Same as setGone, so hidden views take no layout space, unlike setInvisible.
     */
    fun hide (vararg views : View) : ViewVisibility = setGone(*views)

    fun setInvisible (vararg views : View) : ViewVisibility {
        views.forEach { view ->
            view.visibility = View.INVISIBLE
        }
        return this
    }

    fun show (vararg views : View) : ViewVisibility {
        views.forEach { view ->
            view.visibility = View.VISIBLE
        }
        return this
    }


    companion object {
        fun create (context: Context?) : ViewVisibility = ViewVisibility (context)

        fun from (context: Context?) : ViewVisibility = ViewVisibility (context)
    }
}
