/*
 * Success listener for Void tasks whose onSuccess only reads ShopDetailFragment.TAG and keeps
 * nothing; its companion holds one shared instance.
 */
package wellatra.com.kfashiontiy.moudles.shop

import com.google.android.gms.tasks.OnSuccessListener

internal class SuccessRefreshListener<TResult> : OnSuccessListener<Void> {

    override fun onSuccess(result: Void?) {
        ShopDetailFragment.TAG
    }

    companion object {
        val instance = SuccessRefreshListener<Any>()
    }
}
