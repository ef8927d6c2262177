package com.ixlenor.falibrary.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Hides the soft keyboard. */
object KeyboardUtils {
    /** Hides it from the focused view of the activity the context belongs to. */
    fun hideSoftKeyboard(context: Context) {
        val activity = context as? Activity ?: return
        hideSoftInput(activity, activity.currentFocus ?: activity.window.decorView)
    }

    fun hideSoftInput(context: Context?, view: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
