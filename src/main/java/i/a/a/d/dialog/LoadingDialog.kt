/*
 * Builds a modal loading dialog from the base_loading layout, with an optional message label,
 * transparent background and fixed size. The Builder collects options and applies them to the new
 * dialog in build, before it is shown. onCreate runs on first show and then applies a default
 * square size unless build already set one, which customSize records.
 */
package i.a.a.d.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.ixlenor.fawholesale.R

import wellatra.com.kfashiontiy.extra.dpToPx

class LoadingDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

        class Builder(private val context: Context) {
                private var cancelable: Boolean = false
                private var message: String? = null
                /**
                 * hasMessage only ever becomes true, so after a non-empty message a later null or
                 * empty one still leaves the label visible.
                 */
                private var hasMessage: Boolean = false
                private var canceledOnTouchOutside:Boolean = false
                /**
                 * Width and height are in dp, and 0 means no custom size.
                 */
                private var width:Float = 0F
                private var height:Float = 0F
                private var transparentBackground:Boolean = false

                fun setCancelable(state:Boolean) = apply {
                        this.cancelable =  state
                }

                fun setTransparentBackground(state:Boolean) = apply {
                        this.transparentBackground = state
                }

                fun setMessage(message: String?) = apply {
                        this.message = message
                        if(!this.message.isNullOrEmpty()) {
                                hasMessage = true
                        }
                }

                fun setSize(width:Float, height:Float) = apply {
                        this.width = width
                        this.height = height
                }

                fun build(): LoadingDialog {
                        val view = LayoutInflater.from(context).inflate(R.layout.base_loading, null)
                        val dialog = LoadingDialog(context, R.style.TiyProgressDialog)

                        dialog.setContentView(view)

                        val label = view.findViewById<TextView>(R.id.label)

                        if(hasMessage) {
                                label.text = message
                                label.visibility = View.VISIBLE
                        }else {
                                label.visibility = View.GONE
                        }
                        // Both must be nonzero; if either is 0 the builder leaves sizing to
                        // onCreate, since setSize treats a single zero as a real size.
                        if(width != 0.0F && height != 0.0F){
                                dialog.setSize(context.dpToPx(width),  context.dpToPx(height))
                        }
                        if(transparentBackground) view.setBackgroundColor(Color.TRANSPARENT)

                        dialog.setCancelable(cancelable)
                        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)

                        return dialog

                }
        }

        /**
         * Set only by the non-default branch of setSize, so onCreate does not overwrite a size
         * applied before show.
         */
        private var customSize = false

        // Both sizes 0 means a square of a quarter of the display width
        fun setSize(width: Int, height: Int) {
                val defaultDisplay = window?.windowManager
                val lp = window?.attributes
                if (width == 0 && height == 0) {
                        // Example: on a 1080-pixel-wide display the dialog becomes 270 by 270;
                        // without a window manager the fallback of 100 gives 25 by 25.
                        val width1 = defaultDisplay?.defaultDisplay?.width?: 100
                        lp?.width = width1 / 4
                        lp?.height = lp?.width ?: 100
                } else {
                        customSize = true
                        lp?.width = width
                        lp?.height = height
                }
                // The params are written back because changes to the attributes object take effect
                // only once it is set on the window again.
                window?.attributes = lp
        }

        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)

                // Applies the default quarter-width square when the dialog is first created,
                // unless a size was already set.
                if (!customSize) setSize(0, 0)
        }
}
