/*
 * Renders a banner-type stand house as an auto-playing image carousel inside a multi-type list.
 * convert turns the entry into a stand house, sizes the banner from the screen width and gives it
 * a BannerImageAdapter over the house's stand items. That adapter builds one full-size,
 * center-cropped ImageView per page and loads each item's image into it. Tapping a page hands that
 * page's KStandItem to the click callback given at construction, and playback is tied to the
 * supplied lifecycle owner.
 */
package wellatra.com.kfashiontiy.moudles.stand

import wellatra.com.kfashiontiy.moudles.base.applyDefaultOptions
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlenor.falibrary.entry.base.BaseEntry
import com.ixlenor.falibrary.entry.stand.KStandHouse
import com.ixlenor.falibrary.entry.stand.KStandItem
import com.ixlenor.fawholesale.R
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import wellatra.com.kfashiontiy.moudles.base.ImageLoader

class BannerItemProvider(
    private val owner: LifecycleOwner, var click: (KStandItem) -> Unit
) : BaseItemProvider<BaseEntry>() {

    /**
     * Only entries whose stand house type is Banner are routed to this provider's convert.
     */
    override val itemViewType: Int
        get() {
            return KStandHouse.Type.Banner.code
        }

    override fun convert(helper: BaseViewHolder, item: BaseEntry) {
        val data = item.toStandHouse()
        val bv = helper.getView<Banner<KStandItem, BannerImageAdapter>>(R.id.f_stand_banner)
        // An entry that does not convert to a stand house leaves the banner unbound.
        if (data != null) {
            val adapter = BannerImageAdapter(data.standItems)
            bv.layoutParams = bv.layoutParams.apply {
                // Keeps a fixed width-to-height ratio of 2.33; on a 1080 px wide screen the height
                // is 1080 / 2.33 ≈ 463.5, truncated to 463.
                height = (ScreenUtils.getScreenWidth() / 2.33).toInt()
            }
            // Each bind builds a fresh adapter over the current items and ties playback to owner's
            // lifecycle before start is called below.
            bv.setAdapter(adapter).addBannerLifecycleObserver(owner)
                .setIndicator(CircleIndicator(context))
            bv.setOnBannerListener(object : OnBannerListener<KStandItem> {
                override fun OnBannerClick(data: KStandItem?, position: Int) {
                    click.invoke(data as KStandItem)
                }
            })
            bv.start()

        }
    }

    override val layoutId: Int
        get() {
            return R.layout.f_stand_banner_type_item
        }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseEntry, position: Int) {
    }

    inner class BannerImageAdapter(private val items: List<KStandItem>) :
        BannerAdapter<KStandItem, BannerImageAdapter.ImageHolder>(items) {
        override fun onBindView(
            holder: ImageHolder, data: KStandItem, position: Int, size: Int
        ) {
            context.run {
                // Images load with the application context rather than the banner's own context.
                ImageLoader.with(this.applicationContext)
                    .load(data.imageUrl).applyDefaultOptions()
                    .into(holder.imageView)
            }
        }

        override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageHolder {
            val imageView = ImageView(parent.context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            imageView.layoutParams = params
            return ImageHolder(imageView)
        }

        inner class ImageHolder(var imageView: ImageView) : RecyclerView.ViewHolder(imageView)
    }

}
