/*
 * Failure listener for Play services tasks that ignores the exception; its companion keeps one
 * shared instance.
 */
package wellatra.com.kfashiontiy.moudles.shop

import com.google.android.gms.tasks.OnFailureListener

internal class FailureCheckListener : OnFailureListener {

    override fun onFailure(exception: Exception) {
    }

    companion object {
        val instance = FailureCheckListener()
    }
}
