/*
 * Placeholder row for stand-house entries whose type is UNSUPPORT_TYPE: the adapter inflates a
 * fixed layout and binds no data, so the list still shows a row for such entries.
 */
package wellatra.com.kfashiontiy.moudles.stand

import android.view.View

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlenor.falibrary.entry.base.BaseEntry
import com.ixlenor.falibrary.entry.stand.KStandHouse
import com.ixlenor.fawholesale.R

class UnsupportProvider : BaseItemProvider<BaseEntry>() {

    override val itemViewType: Int
        get() = KStandHouse.Type.UNSUPPORT_TYPE.code

    override val layoutId: Int
        get() = R.layout.f_stand_item_unsupport

    /**
     * The layout is static, so there is nothing to bind from the entry.
     */
    override fun convert(helper: BaseViewHolder, item: BaseEntry) {

    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseEntry, position: Int) {
    }
}
