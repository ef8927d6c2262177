/*
 * Shows product images full screen in a dialog, with a swipeable, zoomable pager. onCreateView
 * first reads the arguments: a shared uri, the DetailImg list and the start index from
 * StoreHolder. It then initViews, which sets up the page indicator, the close button and the
 * ViewPager backed by PhotoPagerAdapter. Page changes update currentPage and the "n/total"
 * indicator. Closing through the close button or a tap on a photo reports a page index to
 * dismissListener and then dismisses the dialog and clears Glide's memory cache. withPageListener
 * has to be called before the dialog can close.
 */
package wellatra.com.kfashiontiy.moudles.shop.detail

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixlenor.fawholesale.R
import com.github.chrisbanes.photoview.PhotoView
import com.gyf.immersionbar.ImmersionBar
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import app.session.AppKeys
import app.session.StoreHolder
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.widgets.viewpager.ViewPagerFitViewGroup

class ZoomScanDialogFragment : DialogFragment() {
    /**
     * Replaced as a whole by readArguments, and the adapter's page count follows its size.
     */
    private var images: ArrayList<DetailImg> = arrayListOf()
    /**
     * currentPage tracks the selected page, while currentIndex only holds the starting page read
     * from StoreHolder.
     */
    private var currentPage = 0
    private var currentIndex = 0

    lateinit var contentView: View
    lateinit var viewPager: ViewPagerFitViewGroup

    lateinit var closeImage: ImageView

    private lateinit var textIndicator: TextView
    private lateinit var barView: View
    /**
     * This is lateinit, so closing before withPageListener has set it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dismissListener: (index : Int) -> Unit

    private var uri: Uri? = null

    /**
     * Returns the fragment itself so the call can be chained onto construction.
     */
    fun withPageListener(listener : ((index: Int) -> Unit)): ZoomScanDialogFragment {
        this.dismissListener = listener
        return this
    }

    /**
     * Does nothing once the fragment has no context. Any exception from dismiss() or the Glide call is
     * swallowed, so closing cannot crash.
     */
    fun dismissAndClearCache() {
        context?.let { contextIns ->
            try {
                dismiss()
                // Clears Glide's app-wide memory cache, not only this dialog's images, and Glide
                // expects this call on the main thread.
                Glide.get(contextIns).clearMemory()
            } catch (e: Exception) {
                // failures while dismissing or clearing the image cache are ignored
            }
        }
    }

    fun getImages() = images
    fun getCurrentPage() = currentPage
    fun getUri() = uri

    /**
     * Each position gets a new PhotoView, and that view is also the key object, which is why
     * isViewFromObject compares the two directly.
     */
    inner class PhotoPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return images.size
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view == o
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoView = PhotoView(container.context)
            // Pinch zoom is limited to between 0.3x and 2x.
            photoView.minimumScale = 0.3F
            photoView.maximumScale = 2.0F
            // With no context the PhotoView is still added, but it stays empty.
            context?.let { contextIns ->
                if (uri != null) {
                    // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4. The decoded
                    // resource is cached on disk, and the memory cache is skipped.
                    ImageLoader.with(contextIns.applicationContext).load(images[position].uri)
                        .format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.mipmap.base_default_100)
                        .skipMemoryCache(true)
                        .into(photoView)
                } else {
                    ImageLoader.with(contextIns.applicationContext).load(images[position].path)
                        .format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.mipmap.base_default_100)
                        .skipMemoryCache(true)
                        .into(photoView)
                }
            }

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // A photo tap dismisses first and then reports the tapped position, which is the
            // reverse of the close button's order.
            photoView.setOnViewTapListener { view, _ , _ ->
                dismissAndClearCache()
                dismissListener?.let {
                    it(position)
                }
            }
            return photoView
        }
    }

    private var cachedViews : HashMap<Any, Any>? = null
    fun clearCache() {
        cachedViews?.let {
            it.clear()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // readArguments must run before initViews, since initViews reads images and currentIndex.
        contentView = inflater.inflate(R.layout.f_shop_detail_zoom_scan, null)
        readArguments()
        initViews()
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window size and background are set here, once the dialog window exists.
        dialog?.window?.let {
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        dialog?.window?.let {
            it.setBackgroundDrawableResource(R.color.y_page_bg)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            // Re-applied on every start, so a touch outside the dialog always dismisses it.
            it.setCanceledOnTouchOutside(true)
        }
    }

    fun readArguments() {
        uri = arguments?.getParcelable(AppKeys.getChatImageUri())
        // The arguments must carry the image list, because a missing entry makes this cast throw.
        images = arguments?.getSerializable(AppKeys.getYspProductImagesList()) as ArrayList<DetailImg>
        // The start index falls back to 0 when StoreHolder has no value.
        currentIndex = StoreHolder.instance().get(AppKeys.getYspProductImageDefaultIndex(), 0) as Int
    }

    fun setCurrentPage(page: Int) {
        currentPage = page
    }

    fun initViews() {
        // Seeding currentPage means a close before any swipe still reports the start index.
        currentPage = currentIndex
        textIndicator = contentView.findViewById(R.id.product_detail_textIndicator)
        closeImage = contentView.findViewById(R.id.product_detail_zoom_close)
        closeImage.setImageDrawable(context?.let {
            createIconDrawable(it, Ionicons.Icon.ion_android_close,
                    size = 14, color = getFragmentColor(this, R.color.y_icon_lighter))
        })
        // The listener receives the current page before the dialog is dismissed.
        closeImage.setOnClickAvoidRepeat {
            dismissListener?.let {
                it(getCurrentPage())
            }
            dismissAndClearCache()
        }
        // For example, currentIndex 0 with 3 images shows "1/3", and the indicator is hidden when
        // there is only one image.
        textIndicator.text = "${currentIndex + 1}/${images.size}"
        textIndicator.visibility = if (images.size > 1) View.VISIBLE else View.GONE

        viewPager = contentView.findViewById(R.id.product_detail_zoom_viewpager)
        viewPager.adapter = PhotoPagerAdapter()
        viewPager.setCurrentItem(currentIndex, true)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                setCurrentPage(position)
                textIndicator.text = "${position + 1}/${images.size}"
            }
        })
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NORMAL keeps the dialog frame, while ZoomScamDialog supplies the theme.
        setStyle(STYLE_NORMAL, R.style.ZoomScamDialog)
    }

    /**
     * Serializable so that a list of these can travel in the arguments Bundle.
     */
    class DetailImg(val path: String? = "", val index: Int = 0, val isRemote: Boolean = false, val uri: Uri? = null) : java.io.Serializable

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bar_view is registered as ImmersionBar's title bar so content clears the status bar,
        // which uses dark icons.
        barView = contentView.findViewById(R.id.bar_view)
        ImmersionBar.with(this).apply {
            titleBar(barView)
            statusBarDarkFont(true)
            init()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties cachedViews once the view hierarchy has been destroyed.
        clearCache()
    }

}
