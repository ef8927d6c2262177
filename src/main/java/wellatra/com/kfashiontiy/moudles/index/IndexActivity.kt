/*
 * Main tabbed screen: a bottom navigation bar switches between four root fragments. onCreate reads
 * the extras, builds the fragments and the bar, sets up translation handling, starts an automatic
 * login that refreshes the cart badge, and then routes any stored deep link. The back key is
 * handled in onKeyUp, where a second press within two seconds closes the activity. onNewIntent
 * routes the stored deep link again.
 */
package wellatra.com.kfashiontiy.moudles.index

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.blankj.utilcode.util.ColorUtils
import com.ixlenor.falibrary.utils.AppUtils
import com.ixlenor.falibrary.entry.user.UserInfo
import com.ixlenor.fawholesale.R
import com.google.android.material.bottomnavigation.BottomNavigationView

import app.session.AppKeys
import app.session.ServiceLocator
import app.session.StoreHolder

import app.event.bus.core.live.LiveBus

import wellatra.com.kfashiontiy.dynamiclink.DeepLinkRouter
import wellatra.com.kfashiontiy.extra.ActivityExtra
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.extra.showToast
import wellatra.com.kfashiontiy.firebase.TiyFirebaseNotification
import wellatra.com.kfashiontiy.moudles.base.BaseActivity
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.category.CategoryInnerFragment
import wellatra.com.kfashiontiy.moudles.category.CategoryLookup
import wellatra.com.kfashiontiy.moudles.chat.ChatLauncher
import wellatra.com.kfashiontiy.moudles.stand.StandFragment
import wellatra.com.kfashiontiy.translate.TTranslateUtils
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.LoginHelper

class IndexActivity : BaseActivity() {
    private var bottomNavigation: BottomNavigationView? = null
    /**
     * The tab index constants and home at 0 must match the order of the list built in
     * initFragments.
     */
    private val SEARCH_INDEX = 1
    private val CART_INDEX = 2
    private val USER_INDEX = 3
    /**
     * Stays 0 here, so the home fragment is the one shown first.
     */
    private var currentIndex = 0

    /**
     * Time of the last back press that showed the exit prompt; starting at 0 means the first press
     * always prompts.
     */
    private var lastBackPressTime: Long = 0
    private val exitIntervalMillis = 2000
    /**
     * False while the bottom bar is hidden; onKeyUp then leaves the back key to default handling.
     */
    private var backPressEnabled = true

    /**
     * Filled by initFragments; the navigation listener indexes into it, so it must be filled
     * before any tab is selected.
     */
    var fragments: List<BaseFragment> = ArrayList()
        private set

    private fun autoLogin() {
        // The callback ignores loginSuccess, so user data is posted and the badge refreshed
        // whether or not login worked.
        LoginHelper(this).loginIfNeeded { loginSuccess ->
            // 登录完成回调
            LiveBus.post("UPDATE_USER_DATA", true)
            refreshCartBadge()
        }
    }

    /**
     * 创建底部按钮
     */
    private fun initBottomNav() {
        this.bottomNavigation = this.findViewById<BottomNavigationView>(R.id.bottombar_google)
        bottomNavigation?.setItemIconSize(dpToPx(this, 20f))
        bottomNavigation?.setOnNavigationItemSelectedListener { item ->
            val index = when (item.itemId) {
                R.id.index_bottom_cart -> { CART_INDEX }
                R.id.index_bottom_search -> { SEARCH_INDEX }
                R.id.index_bottom_user -> { USER_INDEX }
                else -> 0
            }
            this.showHideFragment(fragments[index])
            // Returning true marks the tapped item as selected.
            true
        }
    }

    /**
     * 切换语言
     */
    private fun initLanguage() {
        TTranslateUtils.setupLanguage(applicationContext)
        // Both events empty the large and small translation caches; a language change also applies
        // the new language.
        LiveBus.observeBoolean(this, "TRANSLATE_DOWNLOAD_COMPLETED") { t ->
            TranslationCaches.getLargeCache().clearCache()
            TranslationCaches.getSmallCache().clearCache()
        }
        LiveBus.observeBoolean(this, "TRANSLATE_LANGUAGE_CHANGED") { t ->
            TranslationCaches.getLargeCache().clearCache()
            TranslationCaches.getSmallCache().clearCache()
            TTranslateUtils.setupLanguage(applicationContext)
        }
    }

    /**
     * 更新购物车数量
     */
    fun refreshCartBadge() {
        this.bottomNavigation?.let { bottomNav ->
            val badge = bottomNav.getOrCreateBadge(R.id.index_bottom_cart)
            // A badge limited to 3 characters shows counts above 99 as 99+.
            badge.maxCharacterCount = 3
            badge.backgroundColor = ColorUtils.getColor(R.color.base_badge_bgcolor)

            var itemCount = ServiceLocator.getServiceI().getCartCount()
            // Shown only when the user is logged in and the count is positive; a count of 0 or a
            // logged-out user hides it.
            if (ServiceLocator.getUserManager().isLoggedIn() && itemCount > 0) {
                badge.isVisible = true
                badge.number = itemCount
            } else {
                badge.isVisible = false
            }
        }
    }

    fun handleDeepLink() {
        // Read from the store on each call, so both onCreate and onNewIntent route whatever link
        // is stored at that moment.
        val deepLink = StoreHolder.getDefaultStore().get(AppKeys.dynamicLinkUriString, "")
        val uri = Uri.parse(deepLink)
        DeepLinkRouter.route(this, uri)
    }

    fun handleIntentExtras() {
        val intent = this.intent
        val bundle = intent.extras
        if (bundle != null) {
            bundle.getBoolean("isToMeiQia", false)
        }
    }

    fun initFragments() {
        initBottomNav()

        // True, the default, makes the sale category the home tab; false uses StandFragment.
        val showStand = StoreHolder.getDefaultStore().get(AppKeys.showStandOrActivity, true)
        val home = if(showStand) {
            CategoryInnerFragment(CategoryLookup().createSaleCategory())
        }
        else {
            StandFragment.newInstance(true)
        }

        // No search fragment means a fresh start; after recreation the attached fragments are
        // looked up by class and reused instead of adding duplicates, and home is then used only
        // for its class.
        if(this.findFragment(IndexSearchFragment::class.java) == null) {
            fragments = listOf(
                    home,
                    IndexSearchFragment(),
                    IndexCartFragment.newInstance(false),
                    IndexUserFragment()
            )
            // currentIndex chooses which fragment is shown first; the other three are passed in
            // index order.
            this.loadMultipleRootFragment(
                    R.id.fragment_id,
                    currentIndex,
                    fragments[currentIndex],
                    fragments[SEARCH_INDEX],
                    fragments[CART_INDEX],
                    fragments[USER_INDEX]
            )
        }
        else {
            // The casts expect every class to be found, and the order mirrors the fresh list.
            fragments = listOf(
                    this.findFragment(home.javaClass) as BaseFragment,
                    this.findFragment(IndexSearchFragment::class.java) as BaseFragment,
                    this.findFragment(IndexCartFragment::class.java) as BaseFragment,
                    this.findFragment(IndexUserFragment::class.java) as BaseFragment
            )
        }
    }

    fun selectSearchTab() {
        // Selecting the item fires the navigation listener, which switches the fragment.
        bottomNavigation?.setSelectedItemId(R.id.index_bottom_search)
    }

    fun selectHomeTab() {
        bottomNavigation?.setSelectedItemId(R.id.index_bottom_home)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Unlike ChatActivity, any result with the chat request code triggers the notification,
        // whatever the data.
        if (requestCode == ChatLauncher.getRequestCode()) {
            TiyFirebaseNotification.onChatResult(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate.
        ActivityExtra.setFadeTransition(this)
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_index)
        handleIntentExtras()
        initFragments()
        initLanguage()
        autoLogin()
        handleDeepLink();
    }

    fun setBottomBarHidden(hidden: Boolean) {
        // Hiding the bar also turns off the double-press exit handling in onKeyUp.
        backPressEnabled = !hidden
        bottomNavigation?.setVisibility(if (hidden) View.GONE else View.VISIBLE)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBackPressed() {
        // Back is handled in onKeyUp; keys it does not consume fall through to here.
        super.onBackPressed()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // For a Facebook login, or while back handling is disabled, the key goes to default
        // handling.
        if (ServiceLocator.getUserManager().getLoginMethod() != UserInfo.UserLoginMethod.UserLoginMethodFacebook &&
                backPressEnabled && keyCode == KeyEvent.KEYCODE_BACK
        ) {
            // For example, a first press at t followed by another at t + 1500 ms finishes the
            // activity, while one at t + 2500 ms prompts again and resets the timer.
            if (System.currentTimeMillis() - lastBackPressTime > exitIntervalMillis) {
                lastBackPressTime = System.currentTimeMillis()
                // The prompt is translated and shown with the app version appended, once the
                // translation callback runs.
                TranslationCaches.getSmallCache().translateTextWithDefaults("Press again to exit") { t ->
                    showToast(
                          t + " " + AppUtils.getAppVersion(this)
                    )
                }

            } else {
                finish()
            }
            // Returning true consumes the key, so this press never reaches onBackPressed.
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Later reads of this.intent see the new intent; the deep link itself is read from the
        // store again.
        this.setIntent(intent)
        handleDeepLink()
    }
}
