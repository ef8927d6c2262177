/*
 * Shows a full-screen popup that lists a stand house's items as tappable chips, each opening its
 * item through StandRouter. setup must run first: it stores the activity and data, computes an 8
 * dp spacing, inflates the layout, fills the flexbox and wires the close controls. Showing through
 * showAtLocation dims the host activity window, and dismiss restores it. Both go through
 * setBgAlpha, which delays the dimmed alpha by 300 ms on a lazily created WeakHandler.
 */
package wellatra.com.kfashiontiy.moudles.shop.filter

import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.badoo.mobile.util.WeakHandler
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.ixlenor.falibrary.entry.stand.KStandHouse
import com.ixlenor.falibrary.entry.stand.KStandItem
import com.ixlenor.fawholesale.R
import com.google.android.flexbox.FlexboxLayout
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.getStringOrEmpty
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.moudles.stand.StandRouter
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

class RelatedNavPopupWindow() : PopupWindow() {
    private var activity: Activity? = null
    /**
     * Set only in setup, so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var relateDatas: KStandHouse
    private var handler: WeakHandler? = null
    private var spacing = 0

    fun setup(mActivity: Activity, relateData: KStandHouse) {
        this.activity = mActivity
        this.relateDatas = relateData

        // Spacing must be ready before initViews, because every chip's margins and padding read
        // it.
        initSpacing()
        initViews()
    }

    private fun initSpacing() {
        spacing = SizeUtils.dp2px(8f)
    }

    private fun initViews() {
        // Must come first, because the later steps look up their views in the contentView it
        // inflates.
        initContentView()

        populateFlexbox()

        initPlaceholder()

        initCloseView()
    }

    private fun initCloseView() {
        val iv = contentView.findViewById<ImageView>(R.id.related_img_close)
        iv.setImageDrawable(activity?.let {
            it.createIconDrawable(Ionicons.Icon.ion_android_close, 10, resolveColor(it, R.color.y_icon_lighter))
        })
        iv.setOnClickAvoidRepeat {
            dismiss()
        }
    }

    private fun initPlaceholder() {
    }

    private fun initContentView() {
        // Inflated with no root, so the layout's own root params are dropped and the popup's width
        // and height below decide its size.
        contentView = LayoutInflater.from(activity).inflate(R.layout.shop_related_rightpop, null)
        // Lets content draw under the status bar, and the placeholder sized below then pushes it
        // beneath the bar.
        contentView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT

        val vTitle = contentView.findViewById<TextView>(R.id.related_right_title)
        TranslationCaches.smallCache.translateView(vTitle, activity.getStringOrEmpty(R.string.index_title_related))

        val llParent = contentView.findViewById<RelativeLayout>(R.id.related_right_parent)
        val vLeft = contentView.findViewById<View>(R.id.related_right_left)
        // The popup covers the whole screen, so a tap beside the panel lands on this view rather
        // than counting as an outside touch.
        vLeft.setOnClickListener { _ ->
            dismiss()
        }


        val placeholder = llParent.findViewById<View>(R.id.status_bar_height)
        activity?.let {
            // 状态栏高度
            val barHeight = com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(it)
            placeholder.layoutParams.height = barHeight
            placeholder.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Reassigning the same params makes the view request a new layout, which editing the
            // fields alone does not do.
            placeholder.layoutParams = placeholder.layoutParams
        }


        //设置弹出窗体可点击
        isOutsideTouchable = true
        // Lets the window extend past the screen edges, so it can cover the status bar area.
        isClippingEnabled = false
        // Focus lets the popup receive the back key, which dismisses it.
        isFocusable = true
        animationStyle = R.style.RightAnimation
    }

    private fun populateFlexbox() {
        // flexboxLayout is assigned here, so addItemView works only after this line has run.
        flexboxLayout = contentView.findViewById<FlexboxLayout>(R.id.flex_box_related)
        flexboxLayout.removeAllViews()

        // Adds one chip per item, in list order, and an empty list leaves the flexbox empty.
        relateDatas.standItems.forEach { item ->
            addItemView(item)
        }
    }

    private fun addItemView(item: KStandItem) {
        val textView = TextView(activity)
        val flexboxLayoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // With 8 dp spacing at density 2, the margins are 16 px per side, so neighbouring chips
        // sit 32 px apart, and the padding is 32 px across and 16 px down.
        flexboxLayoutParams.setMargins(spacing, spacing, spacing, spacing)
        textView.setPadding(spacing * 2, spacing, spacing * 2, spacing)
        textView.setBackgroundResource(R.color.base_section_bg)
        textView.textSize = 13f
        textView.gravity = Gravity.CENTER

        textView.setTextColor(ColorUtils.getColor(R.color.y_text_normal))
        TranslationCaches.smallCache.translateView(textView, item.itemTitle)
        textView.minWidth = SizeUtils.dp2px(50f)
        // Tapping a chip opens the item but leaves the popup showing.
        textView.setOnClickListener { _ ->
            openItem(item)
        }
        flexboxLayout.addView(textView, flexboxLayoutParams)
    }


    lateinit var flexboxLayout: FlexboxLayout


    override fun setOnDismissListener(onDismissListener: OnDismissListener?) {
        super.setOnDismissListener(onDismissListener)
        // Registering a listener also restores the host window to full alpha and clears the
        // dimming.
        this.setBgAlpha(1f)
    }

    /**
     * The close icon, a tap outside and back all end here, so every dismiss restores the window.
     */
    override fun dismiss() {
        super.dismiss()
        this.setBgAlpha(1f)
    }

    /**
     * 生成透明遮罩
     */
    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        // Only this show path dims the window, because the other show methods are not overridden.
        this.setBgAlpha(0.9f)
    }

    fun setBgAlpha(alpha: Float) {

        activity?.let {
            val lp = it.window.attributes
            // The comparison is exact, so only 1f restores the window and any other value, such as
            // 0.9f, takes the dimming branch.
            if (alpha == 1f) {
                it.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                lp.alpha = alpha
                it.window.attributes = lp
            } else {
                it.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                // The dim flag applies at once, while the alpha change lands 300 ms later and is
                // written to the attributes object read at call time.
                postDelayed(300) {
                    lp.alpha = alpha
                    it.window.attributes = lp
                }
            }
        }

    }

    fun openItem(item: KStandItem) {
        activity?.let {
            // This is skipped when no activity was set, and otherwise the router receives the
            // item's type, target room id, page URL, title and collection id.
            StandRouter.launch(it, item.type, item.targetStandRoomId, item.targetPageUrl, item.itemTitle,
                    item.productCollectionId, item.itemTitle)
        }
    }

    protected fun postDelayed(l: Long, callback: () -> Unit) {
        // The handler is created on the first delayed post and reused afterwards.
        if (handler == null) {
            handler = WeakHandler()
        }
        handler?.postDelayed(CallbackRunnable(callback), l)
    }

}
