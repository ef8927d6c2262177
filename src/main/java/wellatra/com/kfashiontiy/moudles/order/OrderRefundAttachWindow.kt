/*
 * Shows refund attachment images in a full-screen popup, one image per ViewPager page. show stores
 * the URL list, inflates the layout and wires the close icon and tap handlers, then returns the
 * window. It never displays itself, so the caller must show it. The inner adapter reads the stored
 * list, so show must run before the pager asks for pages. Tapping an image calls release, which
 * also clears Glide's memory cache.
 */
package wellatra.com.kfashiontiy.moudles.order

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.moudles.base.ImageLoader

/**
 *
 * 退款，申请退款时的图片查看
 *
 */
class OrderRefundAttachWindow(private val context: Context?) : PopupWindow(context) {
    /**
     * Set only by show; any adapter access before that throws because the property is lateinit.
     */
    private lateinit var attachs: List<String>


    /**
     * Dismisses and then frees Glide's memory cache, since each page skips that cache anyway.
     */
    fun release() {
        this.dismiss()
        if(context!=null){
            Glide.get(context).clearMemory()
        }
    }

    /**
     * A new content view and adapter are built on every call, replacing any earlier ones.
     */
    fun show(attachs : List<String>) : OrderRefundAttachWindow {
        this.attachs = attachs
        contentView = LayoutInflater.from(context).inflate(R.layout.order_refund_attach_popwindow, null)
        width = ScreenUtils.getScreenWidth()
        height = ScreenUtils.getScreenHeight()
        isOutsideTouchable = true
        isTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val pager = contentView.findViewById<ViewPager>(R.id.order_refund_attach_pager)
        pager.adapter = ImagePagerAdapter()
        if (context != null)
            contentView.findViewById<ImageView>(R.id.order_refund_attach_close)
                .setImageDrawable(createIconDrawable(context, Ionicons.Icon.ion_android_close, 12, ContextCompat.getColor(context, R.color.y_icon_lighter)))
        contentView.findViewById<ImageView>(R.id.order_refund_attach_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        // A tap anywhere on the content dismisses the popup, with repeat taps filtered out.
        contentView.setOnClickAvoidRepeat {
            this.dismiss()
        }

        return this
    }

    inner class ImagePagerAdapter : PagerAdapter() {

        /**
         * instantiateItem returns the ImageView itself as the page key, so identity is enough.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return attachs.size
        }

        /**
         * Removes the page's view when the pager drops it, keeping only nearby images attached.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Images load through the application context, use a placeholder, skip the memory cache
         * and cache only the final resource on disk.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = ImageView(container.context)
            if (context != null)
                ImageLoader.with(context.applicationContext)
                    .load(attachs[position])
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.mipmap.base_default_100)
                    .skipMemoryCache(true)
                    .into(view)
            container.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Unlike the close icon, which only dismisses, an image tap also clears the
                    // memory cache through release.
                    this@OrderRefundAttachWindow.release()
                }
            })
            return view
        }
    }

    init {
        if (context != null) {
            val listItemDist = dpToPx(context,50f)
            val imageItemWidth = (ScreenUtils.getScreenWidth() - listItemDist) / 4
        }
    }
}
