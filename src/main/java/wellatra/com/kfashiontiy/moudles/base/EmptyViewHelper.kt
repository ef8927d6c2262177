/*
 * Fills a MoEmptyView with a page background color, a title, a message and, for errors, a retry
 * action. The binders differ on null input. bindEmpty returns the given view untouched when either
 * argument is null. bindEmptyWithContent and bindError return null for a null view and return the
 * view unchanged when only the context is null. Each binder returns the same instance it received,
 * so the result can be used inline.
 */
package wellatra.com.kfashiontiy.moudles.base

import android.content.Context
import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.common.base.widget.click.AvoidRepeatClickListener
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.getStringOrEmpty
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.widgets.empty.MoEmptyView

object EmptyViewHelper {
    /**
     * The message always comes from the emptydata_msg string resource; only the title varies per
     * call.
     */
    fun bindEmpty(context: Context?, emptyView: MoEmptyView?,title:String): MoEmptyView? {
        if(context==null || emptyView==null){
            return emptyView
        }
        emptyView.apply {
            setContainerBackgroundColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.y_page_bg,
                    null
                )
            )
            setTitle(
                title
            )
            setMsg(
              context.getStringOrEmpty(R.string.emptydata_msg)
            )
        }
        return emptyView
    }

    fun bindEmptyWithContent(
        context: Context?,
        emptyView: MoEmptyView?,
        title: String,
        description: String
    ): MoEmptyView? {
        // With a null context the view comes back without any field set, so it keeps whatever it
        // showed before.
        if(emptyView==null){
            return null
        }
        context?.let {
            emptyView.apply {
                setContainerBackgroundColor(
                    ResourcesCompat.getColor(
                        it.resources,
                        R.color.y_page_bg,
                        null
                    )
                )
                setTitle(
                    title
                )
                setMsg(
                    description
                )
            }
        }
        return emptyView
    }

    /**
     * Uses the resolveColor extension instead of ResourcesCompat for the same page color; title,
     * message and button text come from the web_error strings.
     */
    fun bindError(
        context: Context?,
        emptyView: MoEmptyView?,
        clickListener: () -> Unit
    ): MoEmptyView? {
        if(emptyView==null){
            return null
        }
        context?.let {
            emptyView.apply {
                setContainerBackgroundColor(
                   it.resolveColor(
                        R.color.y_page_bg
                    )
                )
                setTitle(
                    it.getStringOrEmpty(R.string.web_error_title)
                )
                setMsg(
                    it.getStringOrEmpty(R.string.web_error_msg)
                )
                // The retry lambda runs through EmptyViewClickListener, so the click arrives via
                // AvoidRepeatClickListener's onAvoidRepeatClick instead of a plain onClick.
                setAction(
                    it.getStringOrEmpty(R.string.web_error_retry),
                    EmptyViewClickListener(clickListener)
                )
            }
        }
        return emptyView
    }

    class EmptyViewClickListener(private val clickListener: () -> Unit) : AvoidRepeatClickListener() {
        override fun onAvoidRepeatClick(v: View) {
            clickListener()
        }
    }
}
