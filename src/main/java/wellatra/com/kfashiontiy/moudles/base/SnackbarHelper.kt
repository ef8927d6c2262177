/*
 * Builds a SnackbarUtils instance on a fragment's view hierarchy, with white text, a custom
 * background, a 160dp bottom margin and one action button. createSnackbar is the public entry
 * point and forwards to buildSnackbar with the duration fixed at 0. The result comes back
 * configured but not shown, so the caller must display it.
 */
package wellatra.com.kfashiontiy.moudles.base

import android.view.View
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SnackbarUtils
import com.ixlenor.fawholesale.R

object SnackbarHelper {

    fun createSnackbar(
        fragment: BaseFragment,
        actionText: String,
        msg: String,
        clickEvent: () -> Unit
    ): SnackbarUtils? {
        // Mind the order: buildSnackbar takes msg before actionText, the reverse of
        // createSnackbar's parameters.
        return buildSnackbar(fragment, msg, actionText, 0, clickEvent)
    }

    private fun buildSnackbar(
        fragment: BaseFragment,
        msg: String,
        actionText: String,
        flags: Int,
        clickEvent: () -> Unit
    ): SnackbarUtils? {
        val width = SizeUtils.dp2px(160f)
        // Null when the fragment's rootView is null; otherwise the snackbar attaches to that
        // view's top-level rootView, not to the fragment view itself.
        return fragment.rootView?.let {
            SnackbarUtils.with(it.rootView).apply {
                setBgResource(R.drawable.base_snackbar_bg)
                setMessage(msg)
                setMessageColor(
                    ColorUtils.getColor(
                        R.color.y_text_white
                    )
                )
                setDuration(flags)
                setBottomMargin(width)
                setAction(
                    actionText, ColorUtils.getColor(
                        R.color.y_text_white
                    ), SnackbarActionListener(clickEvent)
                )
            }
        }
    }

    class SnackbarActionListener(private val clickEvent: () -> Unit) : View.OnClickListener {
        override fun onClick(view: View?) {
            clickEvent.invoke()
        }
    }
}
