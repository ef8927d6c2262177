/*
 * Shows one chat image in a full-screen dialog. onCreateView reads the image source from the
 * default store, then initViews builds the content, wires dismissal and loads the picture. A tap
 * on the close icon or on the photo dismisses the dialog and then clears Glide's memory cache.
 * onActivityCreated stretches the dialog window to fill the screen.
 */
package wellatra.com.kfashiontiy.moudles.chat

import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixlenor.fawholesale.R
import com.github.chrisbanes.photoview.OnViewTapListener
import com.github.chrisbanes.photoview.PhotoView
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons

import app.session.AppKeys
import app.session.StoreHolder

import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.moudles.base.BaseDialogFragment
import wellatra.com.kfashiontiy.moudles.base.ImageLoader

class PhotoPreviewFragment : BaseDialogFragment() {

    /**
     * Local image source read from the store; null when none was stored, in which case photoUrl is
     * loaded instead.
     */
    private var photoUri: Uri? = null
    /**
     * Remote image address used only when photoUri is null.
     */
    private var photoUrl: String = ""

    /**
     * Dismisses first, then clears Glide's in-memory cache; with a null context the cache is left
     * as is.
     */
    fun dismissAndClearCache() {
        dismiss()
        context?.let { Glide.get(it).clearMemory() }
    }

    /**
     * Must run before initViews, whose loader reads both fields.
     */
    fun readArguments() {
        photoUri = StoreHolder.getDefaultStore().get(AppKeys.chatImageUri, null)
        photoUrl = StoreHolder.getDefaultStore().get(AppKeys.chatImageUrl, "")
    }

    fun initViews() {
        // initViews inflates its own copy of the layout and stores it in mContentView, and that
        // copy is what onCreateView returns, so the views wired below are the ones shown.
        val view = LayoutInflater.from(context).inflate(R.layout.f_chat_photo_preview, null)
        mContentView = view

        //close click 点击关闭
        val closeImgView = mContentView.findViewById<ImageView>(R.id.preview_close)
        closeImgView.setImageDrawable(context?.createIconDrawable(Ionicons.Icon.ion_android_close, 12, getFragmentColor(R.color.y_icon_lighter)))
        // setOnClickAvoidRepeat wraps the listener, so dismissAndClearCache is not called again
        // for rapid repeated taps.
        closeImgView.setOnClickAvoidRepeat {
            dismissAndClearCache()
        }

        //photoview  大图预览
        val photoView = mContentView.findViewById<PhotoView>(R.id.preview_photo_view)
        photoView.setOnViewTapListener(object : OnViewTapListener {
            override fun onViewTap(view: View?, x: Float, y: Float) {
                dismissAndClearCache()
            }
        })

        context?.let {
            // The URI takes precedence over the URL string.
            if(photoUri != null) {
                // The memory cache stays enabled here because dismissAndClearCache clears it when
                // the preview closes.
                ImageLoader.with(it.applicationContext).load(photoUri).diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.mipmap.base_default_100).skipMemoryCache(false).into(photoView)
            }
            else {
                ImageLoader.with(it.applicationContext).load(photoUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.mipmap.base_default_100).skipMemoryCache(false).into(photoView)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.let {
            // MATCH_PARENT in both directions makes the dialog window cover the whole screen.
            it.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.f_chat_photo_preview, null)
        mContentView = view

        readArguments()
        initViews()
        return mContentView
    }


}
