/*
 * Renders an activity entry as one banner image loaded from activityImg, and passes row taps to a
 * click callback together with the KActivity. It is the single-image counterpart of the products
 * provider, and view type 1011 tells the two apart.
 */
package wellatra.com.kfashiontiy.moudles.category.adpters

import wellatra.com.kfashiontiy.moudles.base.applyDefaultOptions
import android.view.View
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlenor.falibrary.entry.KActivity
import com.ixlenor.falibrary.entry.base.BaseEntry
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.moudles.base.ImageLoader

class ActivitySingleImgItemProvider(): BaseItemProvider<BaseEntry>()  {

    /**
     * Does nothing unless the provider is built through the secondary constructor.
     */
    private var click: (KActivity) -> Unit = {}

    constructor(click: (KActivity) -> Unit): this() {
        this.click = click
    }

    override fun convert(helper: BaseViewHolder, data: BaseEntry) {
        // Entries that do not convert to an activity get no image request.
        val activity  = data.toActivity()
        if(activity!=null) {
            val context = context
            // Loads with the application context, keeps only the decoded resource in the disk
            // cache, and applies the shared default options before the big placeholder.
            ImageLoader.with(context.applicationContext).load(activity.activityImg)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .applyDefaultOptions()
                    .placeholder(R.mipmap.base_default_big)
                    .into(helper.getView(R.id.activity_item_img))
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseEntry, position: Int) {
        val activity = data.toActivity()
        if (activity != null) {
            click(activity)
        }
    }

    override val itemViewType: Int
        get() {
            return 1011
        }

    override val layoutId: Int
        get() {
            return R.layout.f_categories_item_activity_singleimg
        }

}
