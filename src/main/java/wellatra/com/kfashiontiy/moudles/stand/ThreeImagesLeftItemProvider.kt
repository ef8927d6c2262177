/*
 * Renders a stand house as an optional title over three images, one on the left and two on the
 * right. The first three stand items' images are loaded with Glide with its memory cache skipped.
 */
package wellatra.com.kfashiontiy.moudles.stand

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlenor.falibrary.entry.base.BaseEntry
import com.ixlenor.falibrary.entry.stand.KStandHouse
import com.ixlenor.falibrary.entry.stand.KStandItem
import com.ixlenor.fawholesale.R

class ThreeImagesLeftItemProvider(private var click: (KStandItem) -> Unit): BaseItemProvider<BaseEntry>() {
    override val itemViewType: Int
        get() {
            return KStandHouse.Type.THREE_IMGS_LEFT_TYPE.code
        }

    override fun convert(helper: BaseViewHolder, item: BaseEntry) {
        val data = item.toStandHouse()
        val title = helper.getView<TextView>(R.id.f_stand_three_imgleft_title)
        val img0 = helper.getView<ImageView>(R.id.f_stand_a_left_img)
        val img1 = helper.getView<ImageView>(R.id.f_stand_a_right_img1)
        val img2 = helper.getView<ImageView>(R.id.f_stand_a_right_img2)
        // Reads items 0, 1 and 2 by index, so a bound house must carry at least three stand items;
        // items after the third are not shown.
        if (data != null){
            title.text = data.standHouseTitle
            // An empty title is hidden with GONE rather than left as blank space.
            title.visibility = if (data.standHouseTitle.isNotEmpty()) View.VISIBLE else View.GONE

            // Requests use the application context, and skipMemoryCache makes each bind fetch the
            // image again instead of reusing Glide's memory cache.
            Glide.with(context.applicationContext)
                .load(data.standItems[0].imageUrl)
                .skipMemoryCache(true)
                .into(img0)
            Glide.with(context.applicationContext)
                .load(data.standItems[1].imageUrl)
                .skipMemoryCache(true)
                .into(img1)
            Glide.with(context.applicationContext)
                .load(data.standItems[2].imageUrl)
                .skipMemoryCache(true)
                .into(img2)
        }
    }

    override val layoutId: Int
        get() {
            return R.layout.f_stand_threeimgleft_type_item
        }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseEntry, position: Int) {
    }
}
