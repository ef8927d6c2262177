/*
 * Shows a new-user welcome image as a centred dialog. onCreateView inflates the layout, sets the
 * dialog's cancel behaviour and builds the content. Tapping the image opens the registration
 * screen and dismisses the dialog; the close icon only dismisses. onStart widens the window to the
 * full display width and centres it.
 */
package wellatra.com.kfashiontiy.moudles.index

import wellatra.com.kfashiontiy.moudles.base.applyDefaultOptions
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixlenor.falibrary.apks.AppSettings
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons

import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.moudles.base.BaseDialogFragment
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity

class AdvertiseDialogFragment : BaseDialogFragment() {

    fun initNewUserAd() {
        //ad
        val newUserImg = mContentView.findViewById<ImageView>(R.id.index_new_user_img)
        // The image is a square whose side is 75% of the app screen width, so a 1080 px wide
        // screen gives 810 by 810.
        val w = ScreenUtils.getAppScreenWidth() * 0.75
        // The params type has to match the image's parent layout.
        newUserImg.setLayoutParams(LinearLayout.LayoutParams(w.toInt(), w.toInt()))
        newUserImg.setOnClickListener {
            // The registration screen is started while the fragment is still attached, and the
            // dialog is dismissed only after that.
            startActivity(UserActivity.createIntent(context, USetting.US_REGISTER))
            dismiss()
        }
        // The image address is read from the index page settings each time the dialog is built.
        ImageLoader.with(this).load(AppSettings.accessor.indexPage.newUserWelecomeImgUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).applyDefaultOptions().placeholder(R.mipmap.base_default_100).into(newUserImg)

        //close
        val closeImg = mContentView.findViewById<ImageView>(R.id.index_new_user_img_close)
        closeImg.setImageDrawable(createIcon(context, Ionicons.Icon.ion_ios_close_outline, 32, Color.WHITE));
        closeImg.setOnClickListener {
            dismiss()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.f_index_advertise_diolog, null)
        mContentView = view

        // The back key can close the dialog, but touches outside it cannot.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(false)

        setupDialogLayout()
        initNewUserAd()

        return view
    }

    override fun onStart() {
        super.onStart()
        // The window is sized in onStart, once the dialog exists, so its width matches the display
        // in pixels.
        dialog?.window?.attributes?.width = resources.displayMetrics.widthPixels
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setupDialogLayout() {
    }
}
