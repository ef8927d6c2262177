/*
 * Binds a stand-house row that shows a title and three images, two on the left and one on the
 * right, in a multi-type list adapter. The adapter picks this provider for rows whose view type
 * matches THREE_IMGS_RIGHT_TYPE and inflates its layout. convert turns the generic entry into a
 * KStandHouse and fills the views. Taps on the row do nothing here.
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

class ThreeImgRightProvider constructor(private val click: ((KStandItem) -> Unit)): BaseItemProvider<BaseEntry>() {

    override val itemViewType: Int
        get() = KStandHouse.Type.THREE_IMGS_RIGHT_TYPE.code

    override fun convert(helper: BaseViewHolder, item: BaseEntry) {
        // A null result leaves the recycled views showing whatever they were last bound to.
        val standHouse: KStandHouse? = item.toStandHouse()
        val title = helper.getView<TextView>(R.id.f_stand_three_imgright_title)
        val leftImg1 = helper.getView<ImageView>(R.id.f_stand_left_img1)
        val leftImg2 = helper.getView<ImageView>(R.id.f_stand_left_img2)
        val rightImg = helper.getView<ImageView>(R.id.f_stand_right_img)

        standHouse?.apply {
            title.text = this.standHouseTitle
            // The title takes no space when it is empty, so a house titled "" shows only its three
            // images.
            title.visibility = if (this.standHouseTitle.length > 0) View.VISIBLE else View.GONE
            // Indexing assumes standItems holds at least three entries: item 0 goes to the
            // upper-left image, 1 to the lower-left and 2 to the right. skipMemoryCache(true)
            // makes Glide skip its in-memory cache, so each bind reloads the image.
            Glide.with(context.applicationContext).load(this.standItems[0].imageUrl).skipMemoryCache(true).into(leftImg1)
            Glide.with(context.applicationContext).load(this.standItems[1].imageUrl).skipMemoryCache(true).into(leftImg2)
            Glide.with(context.applicationContext).load(this.standItems[2].imageUrl).skipMemoryCache(true).into(rightImg)
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseEntry, position: Int) {
    }

    override val layoutId: Int
        get() = R.layout.f_stand_threeimgright_type_item
}
