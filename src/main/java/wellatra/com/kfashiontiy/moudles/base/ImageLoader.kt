package wellatra.com.kfashiontiy.moudles.base

import android.content.Context
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager

/**
 * The app's entry to Glide: image requests tied to a context or to a fragment's lifecycle.
 */
object ImageLoader {

    fun with(context: Context): RequestManager {
        return Glide.with(context)
    }

    fun with(fragment: Fragment): RequestManager {
        return Glide.with(fragment)
    }
}

/**
 * The options the app's list images share: no cross-fade, so a re-bound row shows its image at once.
 */
fun <T> RequestBuilder<T>.applyDefaultOptions(): RequestBuilder<T> {
    return dontAnimate()
}
