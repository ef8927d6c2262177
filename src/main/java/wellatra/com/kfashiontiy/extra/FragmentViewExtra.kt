package wellatra.com.kfashiontiy.extra

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import wellatra.com.kfashiontiy.moudles.base.BaseFragment

/**
 * Throws NullPointerException if rootView is null or the id isn't found in it.
 */
fun <T : View> BaseFragment.findView(id: Int): T {
    return rootView?.findViewById<T>(id)!!
}

/**
 * findView in the index shape, this[R.id.x].
 */
operator fun <T : View> BaseFragment.get(id: Int): T {
    return findView(id)
}

fun BaseFragment.findButton(id: Int): Button {
    return findView<Button>(id)
}

fun BaseFragment.findTextView(id: Int): TextView {
    return findView<TextView>(id)
}

@Suppress("unused")
fun Fragment.setFontFamilyFromAssets(id: Int, vararg tvs: TextView) {
    context?.let {
        androidx.core.content.res.ResourcesCompat.getFont(it, id)?.let {
            for (tv in tvs) {
                tv.typeface = it
            }
        }
    }
}

/**
 * findView for callers that pass the fragment, e.g. FragmentViewExtra.findView(this, id).
 */
object FragmentViewExtra {
    fun <T : View> findView(fragment: BaseFragment, id: Int): T = fragment.findView(id)
}
