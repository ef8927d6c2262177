/*
 * Shows a product's size guide as a full-screen dialog. The guide is a ProductFilter read from
 * StoreHolder, and its name becomes the heading. Each tag label is loaded as a full-width image,
 * and the first group becomes a table with one row per section. onCreateView inflates the layout
 * and fits the bar view under the status bar. It must call loadSizeGuide before initViews, because
 * initViews and the loaders it calls read sizeGuide and skip their content while it is null.
 */
package wellatra.com.kfashiontiy.moudles.shop.detail

import wellatra.com.kfashiontiy.moudles.base.applyDefaultOptions
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.session.AppKeys
import app.session.StoreHolder
import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixlenor.falibrary.entry.product.filter.ProductFilter
import wellatra.com.kfashiontiy.extra.dpToPx
import com.ixlenor.falibrary.utils.ScreenSize
import com.ixlenor.fawholesale.R
import com.gyf.immersionbar.ImmersionBar
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.getFontTypeface
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.moudles.base.BaseDialogFragment
import wellatra.com.kfashiontiy.moudles.base.ImageLoader

class SizeGuideFragment : BaseDialogFragment() {
    /**
     * Set only by loadSizeGuide; stays null when the store has no guide under the key.
     */
    private var sizeGuide: ProductFilter? = null
    private lateinit var barView:View;

    lateinit var closeImgView: ImageView;

    /**
     * Clears the container first, so repeated calls do not stack images, and returns after
     * clearing when there is no guide. adjustViewBounds lets each image's height follow its aspect
     * ratio within the screen width.
     */
    private fun loadSizeImages() {
        val imgsLayout = mContentView.findViewById<LinearLayout>(R.id.size_guide_imgs_parent)
        imgsLayout.removeAllViews()
        sizeGuide ?: return;

        var imgIds = sizeGuide!!.tags;
        for (tag in imgIds) {
            val newImageView = ImageView(activity);
            newImageView.maxWidth = ScreenSize.getWidth(activity)
            newImageView.adjustViewBounds = true;
            newImageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            activity?.apply {
                // Uses the tag's label as the image source, with RESOURCE disk caching, which
                // stores the decoded resource rather than the original data.
                ImageLoader.with(applicationContext)
                    .load(tag.label).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .applyDefaultOptions()
                    .placeholder(R.mipmap.base_default_100)
                    .into(newImageView);
            }
            imgsLayout.addView(newImageView)
        }

    }

    private fun loadSizeTable() {
        val tableRecycler = mContentView.findViewById<RecyclerView>(R.id.size_guide_table_recycler)
        sizeGuide ?: return
        // With no groups, the recycler is left without an adapter and the table title is not
        // touched.
        if (sizeGuide!!.groups.size < 1) return;
        //只取第一组

        val sizes = sizeGuide!!.groups[0]
        var title = sizes.title;
        val tableTitleTV = mContentView.findViewById<TextView>(R.id.size_guide_table_title)
        tableTitleTV.text = title;
        tableTitleTV.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE;
        // Each section of the first group becomes one table row.
        var adapter = SizeTableAdapter(activity, R.layout.f_shop_detail_size_guide2_table_item, sizes.sections)
        tableRecycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        tableRecycler.adapter = (adapter);

    }

    /**
     * Rows alternate between the two background drawables by position, starting with
     * evenBackground at position 0. Each title gets a bullet icon, and each description lists the
     * section's key-value pairs as styled text.
     */
    class SizeTableAdapter(context: Context?, layoutId: Int, datas: List<ProductFilter.FilterSection>) : CommonAdapter<ProductFilter.FilterSection>(context, layoutId, datas) {
        private val evenBackground: Drawable = ColorDrawable(Color.parseColor("#fafafa"));
        private val oddBackground: Drawable = ColorDrawable(Color.parseColor("#ffffff"));
        private val bulletIcon = createIcon(context, Ionicons.Icon.ion_record, 7, resolveColor(context, R.color.y_text_primary))
        override fun convert(holder: ViewHolder, sizeData: ProductFilter.FilterSection, position: Int) {

            val titleTv = holder.getView<TextView>(R.id.size_guide_item_title)
            // setCompoundDrawables draws an icon only if it has bounds, so the icon from
            // createIcon is used as created.
            titleTv.setCompoundDrawables(bulletIcon, null, null, null);
            titleTv.compoundDrawablePadding = dpToPx(mContext, 6F)
            titleTv.text = sizeData.name
            val descTv = holder.getView<TextView>(R.id.size_guide_item_property)
            val convertView = holder.convertView
            convertView.background = if (position % 2 == 0) evenBackground else oddBackground
            val util = SpanUtils();
            var typeface = mContext?.getFontTypeface(R.font.font_regular_2)
            // The description is filled only when the font resolves.
            if (typeface != null) {
                // SpanUtils applies each setter to the segment appended just before it. So each
                // pair becomes a 13sp key in the desc color and a 13sp value in the normal color,
                // followed by a 100-pixel space before the next pair.
                for (kv in sizeData.values) {
                    util.append(kv.key + ": ")
                    util.setFontSize(13, true)
                    util.setTypeface(typeface)
                    util.setForegroundColor(resolveColor(mContext, R.color.y_text_desc));
                    util.append(kv.value)
                    util.setFontSize(13, true)
                    util.setForegroundColor(resolveColor(mContext, R.color.y_text_normal));
                    util.setTypeface(typeface)
                    util.appendSpace(100);
                }
                descTv.text = (util.create())
            }

        }
    }

    /**
     * The second argument is the default, so a missing entry yields null.
     */
    fun loadSizeGuide() {
        sizeGuide = StoreHolder.instance().get(AppKeys.orderDetailProductSizeGuide, null);
    }

    fun initViews() {
        closeImgView = mContentView.findViewById(R.id.size_guide_close);
        activity?.let {
            closeImgView.setImageDrawable(it.createIconDrawable(Ionicons.Icon.ion_android_close, 12, ContextCompat.getColor(it, R.color.y_icon_lighter)))
        }
        // The close button dismisses the dialog.
        closeImgView.setOnClickAvoidRepeat { dismiss() }
        val contentTV = mContentView.findViewById<TextView>(R.id.size_guide_title)
        // Without a guide, the title view keeps its layout text and visibility.
        if (sizeGuide != null) {
            contentTV.text = sizeGuide!!.name;
            contentTV.visibility = if (sizeGuide!!.name.isEmpty()) View.GONE else View.VISIBLE;
        }

        loadSizeImages()
        loadSizeTable()

        // Scrolls back to the top after images and table are filled.
        mContentView.findViewById<ScrollView>(R.id.size_guide_scrollview).smoothScrollTo(0, 0);

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs once the dialog exists, so its window can be stretched to the full screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // With a null parent, the root layout's XML layout parameters are not applied.
        mContentView = inflater.inflate(R.layout.f_shop_detail_size_guide2, null);
        barView = mContentView.findViewById(R.id.bar_view)

        var immersionBar = ImmersionBar.with(this);
        // Fits barView under the status bar and uses dark status bar icons, so they stay readable
        // on a light background.
        immersionBar.titleBar(barView)
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();

        loadSizeGuide()
        initViews();
        return mContentView;
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }
}
