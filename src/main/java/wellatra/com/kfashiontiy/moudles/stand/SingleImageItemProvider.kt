/*
 * Renders a stand house as one full-width image with an optional title. The image is sized from
 * the first stand item's aspect ratio, and tapping it hands that first item to click.
 */
package wellatra.com.kfashiontiy.moudles.stand

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlenor.falibrary.entry.base.BaseEntry
import com.ixlenor.falibrary.entry.stand.KStandHouse
import com.ixlenor.falibrary.entry.stand.KStandItem
import com.ixlenor.fawholesale.R

class SingleImageItemProvider(var click: (KStandItem) -> Unit) :
    BaseItemProvider<BaseEntry>() {
    override val itemViewType: Int
        get() {
            return KStandHouse.Type.SINGLE_IMAGE_TYPE.code
        }

    override fun convert(helper: BaseViewHolder, item: BaseEntry) {
        val data = item.toStandHouse()
        val title = helper.getView<TextView>(R.id.f_stand_single_img_title)
        val img = helper.getView<ImageView>(R.id.f_stand_single_img)
        if (data != null) {
            // Only the first item is shown; an empty list skips the image load but still binds the
            // title and the click listener.
            if (data.standItems.isNotEmpty() && data.standItems[0] != null) {
                Glide.with(context.applicationContext)
                    .load(data.standItems[0].imageUrl)
                    .placeholder(R.mipmap.base_default_big)
                    .skipMemoryCache(true)
                    .into(img.apply {
                        // The width is the screen width, so the height is that width divided by
                        // the aspect ratio: 1080 px at ratio 1.5 gives 720 px.
                        val h = (ScreenUtils.getScreenWidth() / data.standItems[0].aspectRatio).toInt()
                        // Builds fresh LinearLayout params with zero margins instead of editing
                        // the existing ones.
                        layoutParams =
                            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h).apply {
                                setMargins(0, 0, 0, 0)
                            }
                    })
            }
            title.text = data.standHouseTitle
            title.visibility =
                if (TextUtils.isEmpty(data.standHouseTitle)) View.GONE else View.VISIBLE
            // The list is checked again at click time, so taps on an empty house are ignored.
            img.setOnClickListener {
                if (data.standItems.isNotEmpty()) {
                    click.invoke(data.standItems[0])
                }
            }
        }
    }

    override val layoutId: Int
        get() {
            return R.layout.f_stand_singleimg_type_item
        }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseEntry, position: Int) {
    }

}
