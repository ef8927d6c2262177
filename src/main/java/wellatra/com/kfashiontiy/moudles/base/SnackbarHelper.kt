package wellatra.com.kfashiontiy.moudles.base

import android.view.View
import com.blankj.utilcode.util.g_2
import com.blankj.utilcode.util.w
import com.blankj.utilcode.util.x
import com.ixlenor.fawholesale.R

object SnackbarHelper {

    fun createSnackbar(
        fragment: BaseFragment,
        actionText: String,
        msg: String,
        clickEvent: () -> Unit
    ): x? {
        // Note the argument order: this takes actionText before msg, while buildSnackbar takes msg
        // first.
        return buildSnackbar(fragment, msg, actionText, 0, clickEvent)
    }

    private fun buildSnackbar(
        fragment: BaseFragment,
        msg: String,
        actionText: String,
        flags: Int,
        clickEvent: () -> Unit
    ): x? {
        val width = w.a(160f)
        // Returns null when the fragment has no root view. Otherwise the bar attaches to the top
        // of its view hierarchy, not to the fragment's own view.
        return fragment.getRootView2()?.let {
            x.k(it.rootView).apply {
                c(R.drawable.base_snackbar_bg)
                g(msg)
                h(
                    g_2.a(
                        R.color.y_text_white
                    )
                )
                f(flags)
                d(width)
                // Message and action text share the same white color.
                b(
                    actionText, g_2.a(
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
