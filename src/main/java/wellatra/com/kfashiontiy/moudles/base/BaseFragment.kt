package wellatra.com.kfashiontiy.moudles.base

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.badoo.mobile.util.WeakHandler
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SnackbarUtils
import com.ixlenor.falibrary.analysis.TEventOther
import com.ixlenor.falibrary.apks.TApkConfig
import app.event.bus.core.live.LiveBus
import app.session.ServiceLocator
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.components.SimpleImmersionOwner
import com.gyf.immersionbar.components.SimpleImmersionProxy
import i.a.a.d.dialog.LoadingDialog
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation_swipeback.SwipeBackFragment
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.FragmentViewExtra
import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.extra.createActionIconWithDefaults
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.isLollipopOrLater
import wellatra.com.kfashiontiy.extra.cachedCurrency
import wellatra.com.kfashiontiy.moudles.chat.ChatFragment
import wellatra.com.kfashiontiy.moudles.chat.ChatLauncher
import wellatra.com.kfashiontiy.moudles.shop.ShopDetailFragment
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import java.util.Locale

abstract class BaseFragment : SwipeBackFragment(), SimpleImmersionOwner {

    var rootView: View? = null
    var toolbar: Toolbar? = null
    var handler: WeakHandler? = null
        private set
    var stateView: LoadingDialog? = null
    private val immersionDelegate: SimpleImmersionProxy = SimpleImmersionProxy(this)
    /**
     * 是否关联Activity
     */
    private var bindRelative = false

    /**
     * True from onAttach until onDetach.
     */
    fun isAttached(): Boolean = bindRelative

    private fun showNotifyBar() {
        val notifyString = getNotifyText()
        if (notifyString.trim().isNotEmpty()) {
            rootView?.let {
                SnackbarUtils.with(it).let { snackBar ->
                    snackBar.setMessage(notifyString)
                    snackBar.setMessageColor(Color.WHITE)
                    snackBar.setAction("Check", Color.WHITE, View.OnClickListener {
                        ChatLauncher(context).openChat(ChatFragment.ChatSourceType.USChatHomeSourceType.source_type, null)
                    })
                    snackBar.setDuration(0)
                    snackBar.show()
                }
            }
            onNotifyShown()
        }
    }

    open fun onNotifyShown() {

    }

    fun showNewMessageSnackBar() {
        // Chat screens never show this prompt, and they leave the shared flag set for the next
        // fragment.
        if (needSnackBar && this !is ChatFragment) {
            val snackBar = SnackbarHelper.createSnackbar(this, "Check it", "You've got a new message.") {
                ChatLauncher(context).openChat(ChatFragment.ChatSourceType.USChatDefaultSourceType.source_type, null)
            }
            // Show the snackbar and move it to the center of its parent
            val snackBarView = snackBar?.show()?.view
            val params = snackBarView?.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.CENTER
            snackBarView?.layoutParams = params
            needSnackBar = false
        }
    }

    protected fun bindRootClick() {
        rootView?.clearFocus()
        rootView?.setOnClickListener {
            hideSoftInput()
        }
    }

    protected fun bindClickView(id: Int) {
        rootView?.clearFocus()
        (FragmentViewExtra.findView<View>(this, id) as ViewGroup).setOnClickListener {
            hideSoftInput()
        }
    }

    /**
     * This throws if the fragment is detached or its host is not an AppCompatActivity.
     */
    protected val appCompatActivity: AppCompatActivity get() = activity as AppCompatActivity

    protected open fun registerEventObservers() {
        LiveBus.observeInt(this, "CHAT_UNREAD_NEW") {
            showNotifyBar()
        }
    }

    /**
     * When both counts are positive, the order text replaces the chat text. When both are zero or
     * less, the result is empty and showNotifyBar shows nothing.
     */
    protected fun getNotifyText(): String {
        val chatMsgNum = PrefExtra.getChatMsgNum(requireContext())
        val orderMsgNum = PrefExtra.getOrderMsgNum(requireContext())
        var ret = ""
        if (chatMsgNum > 0) {
            ret = getString(R.string.y_msg_new_notify, TApkConfig.getAppName())
        }
        if (orderMsgNum > 0) {
            ret = getString(R.string.y_msg_order_notify)
        }
        return ret
    }

    protected fun getColorCompat(id: Int): Int {
        return getFragmentColor(id)
    }

    fun getUserIntent(code: USetting) = UserActivity.createIntent(context, code)

    protected fun initToolBarById(titleId: Int, showBack: Boolean): Toolbar? {
        return initToolBar(getStringById(this, titleId), showBack)
    }

    protected fun initToolBarWithTitle(title: String, showBack: Boolean): Toolbar? {
        return initToolBar(title, showBack)
    }

    protected open fun initToolBar(title: String, showBack: Boolean, reverseIcon: Boolean = false, layoutId: Int = R.id.base_toolbar): Toolbar? {
        // This must run before the supportActionBar calls below, because bindToolBar installs this
        // toolbar as the activity's support action bar.
        toolbar = bindToolBar(title, layoutId)
        if (reverseIcon) {
            // An iconColor of -1 is the ARGB int for opaque white, so the reversed style draws a
            // white arrow.
            val icon = createActionIconWithDefaults(Ionicons.Icon.ion_ios_arrow_back, size = 32, color = -1, paddingDp = 8, roundedCornersDp = 16)
            appCompatActivity.supportActionBar?.setHomeAsUpIndicator(icon)
        } else {
            appCompatActivity.supportActionBar?.setHomeAsUpIndicator(createActionIconWithDefaults(Ionicons.Icon.ion_ios_arrow_back, color = getFragmentColor(R.color.base_toolbar_arrow_back)))
        }
        appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(showBack)
        return toolbar
    }

    protected fun bindToolBar(title: String, layoutId: Int): Toolbar? {
        // Both rootView and a Toolbar with layoutId must exist by now. The title is written into
        // the child R.id.toolbarTitle, so every toolbar layout passed in needs that view.
        toolbar = rootView?.findViewById<View>(layoutId) as Toolbar
        toolbar?.visibility = View.VISIBLE
        toolbar?.let {
            appCompatActivity.setSupportActionBar(it)
            (it.findViewById<View>(R.id.toolbarTitle) as TextView).text = title
            it.setNavigationOnClickListener {
                onNavigationClick()
            }
            it.setContentInsetStartWithNavigation(0)
            // 255 is fully opaque. The lifecycle hooks below reset the toolbar to this value
            // because screens may fade it.
            it.background?.alpha = 255
            appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
            appCompatActivity.supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        return toolbar
    }

    abstract fun onNavigationClick()

    fun startFragment(fragment: ISupportFragment, launchMode: Int = ISupportFragment.STANDARD) = start(fragment, launchMode)

    /** The view onCreateView returns; no swipe-back layout wraps it in this build. */
    protected fun wrapRootView(view: View?): View? = view

    protected fun popBackStackOrFinish() {
        activity?.let {
            // When the count is one or less, the host activity finishes instead of calling pop().
            if (it.supportFragmentManager.backStackEntryCount <= 1) {
                it.finish()
            } else {
                pop()
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        popBackStackOrFinish()
        // Always returns true after the back handling above.
        return true
    }

    protected fun postDelayedHandler(delayMillis: Long, next: () -> Unit) {
        // The handler is created lazily on first use and then reused by later posts.
        if (handler == null) {
            handler = WeakHandler()
        }
        handler?.postDelayed(Runnable(next), delayMillis)
    }

    protected fun postHandler(next: () -> Unit) {
        if (handler == null) {
            handler = WeakHandler()
        }
        handler?.post(Runnable(next))
    }

    protected fun hideSoftKeyboardDelayed() {
        // The default delay is 100 ms, and nothing runs afterwards.
        hideSoftKeyboardDelayed(100) {}
    }

    protected fun hideSoftKeyboardDelayed(delayMillis: Long, next: () -> Unit) {
        // Hide right away when no delay is given, otherwise post it through the handler
        if (delayMillis == 0L) {
            activity?.let {
                KeyboardUtils.hideSoftInput(it)
                hideSoftInput()
                next()
            }
        } else {
            postDelayedHandler(delayMillis) {
                activity?.let {
                    KeyboardUtils.hideSoftInput(it)
                    hideSoftInput()
                    next()
                }
            }
        }
    }

    protected fun hideSoftKeyboard(next: () -> Unit) {
        hideSoftKeyboardDelayed(100, next)
    }

    protected fun startActivityWithTransition(intent: Intent) {
        // The scene transition is used only when isLollipopOrLater passes. Otherwise the activity
        // starts with no options.
        if (isLollipopOrLater()) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle())
        } else {
            startActivity(intent)
        }
    }

    fun startActivityForResultWithTransition(intent: Intent, requestCode: Int) {
        if (isLollipopOrLater()) {
            startActivityForResult(intent, requestCode, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle())
        } else {
            startActivityForResult(intent, requestCode)
        }
    }

    open fun setLocale(locale: Locale) {
        // If the host is not a BaseActivity, the cast throws, the error is only printed, and the
        // locale stays the same.
        try {
            (activity as BaseActivity).setLocale(locale)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 是否需要沉浸式，默认为true，子类按需覆盖
     *
     * @return 是否需要沉浸式
     */
    override fun immersionBarEnabled(): Boolean {
        return true
    }

    /**
     * 初始状态栏
     */
    fun initStatusBar() {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.keyboardEnable(false)
        immersionBar.init()
    }

    companion object {
        /**
         * This flag is shared by every BaseFragment instance. The first non-chat fragment that
         * shows the message clears it for all the others, so it appears once for each
         * setNeedSnackBar(true).
         */
        private var needSnackBar = false

        fun setNeedSnackBar(needed: Boolean) {
            needSnackBar = needed
        }
    }

    override fun initImmersionBar() {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.autoDarkModeEnable(true)
        immersionBar.statusBarColor(R.color.base_toolbar_status_bg)
        immersionBar.navigationBarColor(R.color.y_navigationbar_color)
        immersionBar.statusBarDarkFont(true, 0.3f)
        immersionBar.keyboardEnable(false)
        immersionBar.init()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        immersionDelegate.onActivityCreated(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment tag is the analytics name and may be null for untagged fragments. The
        // matching exit event is sent in onDestroy.
        TEventOther.fragment_enter.addParam("fragmentName", tag).commit(activity)
        bindRelative = true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        immersionDelegate.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        toolbar?.background?.alpha = 255
    }

    override fun onDestroy() {
        super.onDestroy()
        TEventOther.fragment_exit.addParam("fragmentName", tag).commit(activity)
        immersionDelegate.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        bindRelative = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        immersionDelegate.onHiddenChanged(hidden)
        hideSoftInput()
        // The refresh runs only when the fragment becomes visible again while it still has a
        // context. Hiding only forwards the state and calls hideSoftInput().
        if (!hidden && context != null) {
            toolbar?.background?.alpha = 255
            cachedCurrency = ServiceLocator.getCurrencyCache().current
            showNewMessageSnackBar()
        }
    }

    override fun onResume() {
        super.onResume()
        // 不是详情页面的，都设置alpha = 255
        if(this !is ShopDetailFragment) {
            toolbar?.background?.alpha = 255
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclasses must assign rootView before this runs, or the page background is not applied.
        // Event observers are registered again each time a view is created.
        context?.let {
            rootView?.setBackgroundColor(ContextCompat.getColor(it, R.color.y_page_bg))
        }
        registerEventObservers()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        immersionDelegate.setUserVisibleHint(isVisibleToUser)
    }
}
