/*
 * Renders a stand house as an optional title above a grid of item images, each with a price
 * caption. convert works out a cell width from the screen width, spacing and the house's column
 * count, and stores it in itemWidth. It then gives the inner RecyclerView a grid manager and a
 * StandCRVAdapter over the house's items. The adapter sizes each image from that width and the
 * item's aspect ratio, shows convertUsdPrice of the item title as the caption, and passes a tapped
 * item to click.
 */
package wellatra.com.kfashiontiy.moudles.stand

import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlenor.falibrary.entry.base.BaseEntry
import com.ixlenor.falibrary.entry.stand.KStandHouse
import com.ixlenor.falibrary.entry.stand.KStandItem
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.formatLocalPrice
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import java.util.regex.Pattern

/**
 * 图片网格排列
 *
 */
class ImagesFlapTYPEItemProvider(
    var click: (KStandItem) -> Unit
) : BaseItemProvider<BaseEntry>() {

    /**
     * Shared between convert and every StandCRVAdapter; each convert overwrites it, so adapters
     * read the width of the most recently bound house.
     */
    private var itemWidth = 0

    /**
     * Accepts a non-negative number with no leading zeros and at most two decimals, such as 0, 12
     * or 12.50, but not 012 or 1.234.
     */
    private var pricePattern: Pattern = Pattern.compile("^(([1-9]{1}\\d*)|(0{1}))(\\.\\d{1,2})?$")

    override val itemViewType: Int
        get() {
            return KStandHouse.Type.IMAGES_FLAP_TYPE.code
        }

    override fun convert(helper: BaseViewHolder, item: BaseEntry) {
        val house = item.toStandHouse() ?: return

        helper.getView<TextView>(R.id.f_stand_img_flap_title).run {
            text = house.standHouseTitle
            visibility = if (house.standHouseTitle.isNotEmpty()) View.VISIBLE else View.GONE
        }
        helper.getView<RecyclerView>(R.id.f_stand_img_flap_recyclerview).apply {
            // Leaves 8 dp around and between columns: with 8 dp = 24 px on a 1080 px wide screen
            // and 2 columns, (1080 - 24 * 3) / 2 = 504 px per cell.
            itemWidth = (ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(8f) * (house.colNumber + 1)) / house.colNumber
            layoutManager = GridLayoutManager(this@ImagesFlapTYPEItemProvider.context, house.colNumber)
            adapter = StandCRVAdapter(R.layout.f_stand_flap_type_rv_item, house.standItems)
        }
    }

    override val layoutId: Int
        get() {
            return R.layout.f_stand_image_flap_type_item
        }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseEntry, position: Int) {
    }

    /**
     * Only text containing US$ whose remainder matches pricePattern is parsed and reformatted with
     * formatLocalPrice, so US$12.50 becomes the local form of 12.5. Other text, such as US$ 12
     * with its space, comes back unchanged, and null stays null.
     */
    private fun convertUsdPrice(price: String?): String? {
        if (price == null) return null
        return if (price.contains("US$")) {
            val p = price.replace("US$", "")
            if (pricePattern.matcher(p).matches()) {
                val number = p.toDoubleOrNull()
                if (number != null) context?.run { formatLocalPrice(number) } else price
            } else price
        } else price
    }


    inner class StandCRVAdapter(
        layoutId: Int,
        datas: List<KStandItem>
    ) : CommonAdapter<KStandItem>(context, layoutId, datas) {
        override fun convert(holder: ViewHolder?, t: KStandItem?, position: Int) {
            val img: ImageView? = holder?.getView(R.id.f_stand_flap_rv_item_img)
            val price: TextView? = holder?.getView(R.id.f_stand_flap_rv_item_price)
            if (img != null && t != null) {
                img.apply {
                    layoutParams = layoutParams.apply {
                        width = itemWidth
                        // Height follows the item's aspect ratio: a 504 px wide cell with ratio
                        // 0.75 is 672 px tall.
                        height = (itemWidth / t.aspectRatio).toInt()
                    }

                    Glide.with(this@ImagesFlapTYPEItemProvider.context.applicationContext).load(t.imageUrl)
                        .placeholder(R.mipmap.base_default_100)
                        .skipMemoryCache(true)
                        .into(this)
                }
            }

            price?.run {
                text = convertUsdPrice(t?.itemTitle)
            }
            holder?.convertView?.setOnClickAvoidRepeat {
                if (t != null) {
                    click(t)
                }
            }
        }
    }
}
