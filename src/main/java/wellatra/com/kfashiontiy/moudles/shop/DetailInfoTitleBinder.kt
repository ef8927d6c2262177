/*
 * Binds a detail info row title into its text view and records it in a shared title reference for
 * later use.
 */
package wellatra.com.kfashiontiy.moudles.shop

import app.common.core.widget.recycler.adapter.base.ViewHolder
import com.ixlenor.fawholesale.R
import kotlin.jvm.internal.Ref

internal class DetailInfoTitleBinder(val holder: ViewHolder, val titleRef: Ref.ObjectRef<String?>) : ((String?) -> Unit) {

    override fun invoke(title: String?) {

        holder?.setText(R.id.shop_detail_infos_item_title, title)
        // A null title still clears the view text but leaves the last recorded title in place.
        if (title != null) {
            titleRef.element = title
        }
    }

}
