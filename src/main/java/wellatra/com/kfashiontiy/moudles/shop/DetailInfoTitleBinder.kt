package wellatra.com.kfashiontiy.moudles.shop

import com.ixlenor.fawholesale.R
import g.d.a.f.a.a.c.c
import kotlin.jvm.internal.Ref

internal class DetailInfoTitleBinder(val holder: c, val titleRef: Ref.ObjectRef<String?>) : ((String?) -> Unit) {

    override fun invoke(title: String?) {

        holder?.f(R.id.shop_detail_infos_item_title, title)
        // A null title is shown but never overwrites titleRef, so the last non-null title stays.
        if (title != null) {
            titleRef.element = title
        }
    }

}
