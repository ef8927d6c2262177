/*
 * Abstract dialog fragment base that turns its dialog into a full-width, bottom-anchored sheet on
 * a transparent background. The window is adjusted at three lifecycle points: onCreateView drops
 * the title bar, onActivityCreated sets the layout and background, and onStart sets width and
 * gravity before the dialog is shown.
 */
package wellatra.com.kfashiontiy.moudles.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.badoo.mobile.util.WeakHandler
import com.ixlenor.fawholesale.R

abstract class BaseDialogFragment : DialogFragment() {

    open lateinit var mContentView: View
    private var _handler: WeakHandler? = null


    /**
     * Since onStart already forces bottom gravity, the added effect is the BottomInOutAnimation;
     * nothing happens while dialog is null.
     */
    protected fun applyBottomStyle() {
        dialog?.run {
            window?.setGravity(Gravity.BOTTOM)
            window?.attributes?.windowAnimations = R.style.BottomInOutAnimation
        }
    }


    protected fun postDelayed(timeMillis: Long, action: () -> Unit) {
        if (_handler == null) {
            _handler = WeakHandler()
        }
        _handler?.postDelayed(DialogActionRunnable(action), timeMillis)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // make background transparent
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Requested before super.onCreateView because a window feature can't be requested once
        // content is set.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        // Set before super.onStart, where DialogFragment shows the dialog, so it opens at full
        // screen width.
        dialog?.window?.attributes?.width = resources.displayMetrics.widthPixels
        /**
         * Set dialog bottom
         */
        dialog?.window?.setGravity(Gravity.BOTTOM)

        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
