/*
 * Success listener for Void tasks that ignores the result; its companion keeps one shared
 * instance.
 */
package wellatra.com.kfashiontiy.moudles.shop

import com.google.android.gms.tasks.OnSuccessListener

internal class SuccessIgnoreListener<TResult> : OnSuccessListener<Void> {

    override fun onSuccess(result: Void?) {

    }

    companion object {
        val instance = SuccessIgnoreListener<Any>()
    }
}
