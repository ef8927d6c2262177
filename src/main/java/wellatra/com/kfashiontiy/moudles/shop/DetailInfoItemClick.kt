/*
 * Click action for a detail info row. It holds the adapter, a nullable title reference of the kind
 * DetailInfoTitleBinder fills, and the clicked item, and reads each of them on invoke.
 */
package wellatra.com.kfashiontiy.moudles.shop

import wellatra.com.kfashiontiy.moudles.shop.detail.DetailTitleProvider
import kotlin.jvm.internal.Ref

internal class DetailInfoItemClick(val placeholder: ShopDetailFragment.DetailInfoAdapter,
                                   val titleRef: Ref.ObjectRef<String?>,
                                   val item: DetailTitleProvider) : () -> Unit {

    override fun invoke() {
        placeholder.fragment.activity
        val title = titleRef.element
        item.getTitle()
        // the click always ends in a NullPointerException
        throw NullPointerException()
    }
}
