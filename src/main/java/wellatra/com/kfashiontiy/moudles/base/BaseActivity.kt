/*
 * Abstract activity base that adds locale handling, left-edge swipe-back, horizontal fragment
 * animations and a broadcast-driven snackbar flag on top of SwipeBackActivity. The locale delegate
 * is threaded through every context entry point: attachBaseContext, getApplicationContext and
 * getDelegate pass the framework object through it, createConfigurationContext goes through
 * LocaleHelper.onAttach, and onCreate, onResume and onPause forward lifecycle events to it.
 * onCreate registers a broadcast receiver that onDestroy unregisters. Each onResume attaches a
 * swipe listener that the next onPause detaches, so the two must stay paired.
 */
package wellatra.com.kfashiontiy.moudles.base

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatDelegate
import com.badoo.mobile.util.WeakHandler
import com.blankj.utilcode.util.KeyboardUtils
import com.mikepenz.iconics.context.IconicsLayoutInflater2
import com.zeugmasolutions.localehelper.LocaleHelper
import com.zeugmasolutions.localehelper.LocaleHelperActivityDelegate
import com.zeugmasolutions.localehelper.LocaleHelperActivityDelegateImpl
import androidx.core.view.LayoutInflaterCompat
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import me.yokeyword.fragmentation_swipeback.SwipeBackActivity
import java.util.Locale
import me.yokeyword.fragmentation.SwipeBackLayout
import me.yokeyword.fragmentation.ISupportFragment

/**
 * Base Activity
 */
abstract class BaseActivity : SwipeBackActivity() {

    /**
     * Created lazily by postDelayed on first use and reused for every later delayed action.
     */
    private var handler: WeakHandler? = null
    private var swipeListener: SwipeBackLayout.OnSwipeListener? = null
    /**
     * The only action the receiver registered in onCreate listens for.
     */
    val changeAction = "com.wellatra.chat_NEW_CHAT_MESSAGE"

    /**
     * One delegate per activity; the context, delegate and lifecycle overrides below all route
     * through this same instance.
     */
    private val localeHelper: LocaleHelperActivityDelegate = LocaleHelperActivityDelegateImpl()

    /**
     * Reads the hidden Window styleable and invokes ActivityInfo's hidden static
     * isTranslucentOrFloating by reflection; any lookup or invoke failure is swallowed and leaves
     * the result false.
     */
    fun isWindowTranslucent(): Boolean {
        var isTranslucent = false
        var aaActivity: TypedArray? = null
        try {
            val styleableClass = Class.forName("com.android.internal.R\$styleable")
            val windowField = styleableClass.getField("Window")
            val windowStyleable = windowField.get(null) as IntArray
            aaActivity = obtainStyledAttributes(windowStyleable)
            val isTranslucentOrFloating = ActivityInfo::class.java.getMethod(
                "isTranslucentOrFloating",
                TypedArray::class.java
            )
            isTranslucentOrFloating.isAccessible = true
            isTranslucent = isTranslucentOrFloating.invoke(null, aaActivity) as Boolean
            isTranslucentOrFloating.isAccessible = false
        } catch (e: Exception) {
        } finally {
            aaActivity?.recycle()
        }
        return isTranslucent
    }

    open fun setLocale(locale: Locale) {
        localeHelper.setLocale(this, locale)
    }

    /**
     * The lambda is wrapped in ActionRunnable and posted on the shared WeakHandler; no handle is
     * returned, so callers cannot cancel the post.
     */
    protected fun postDelayed(timeMillis: Long, next: () -> Unit) {
        if (handler == null) {
            handler = WeakHandler()
        }
        handler?.postDelayed(ActionRunnable(next), timeMillis)
    }

    fun replaceFragment(containerId: Int, fragment: ISupportFragment) = loadRootFragment(containerId, fragment)

    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped by the locale delegate before the framework uses it, so
        // resources resolve with the chosen locale from the start.
        super.attachBaseContext(localeHelper.attachBaseContext(newBase))
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun createConfigurationContext(overrideConfiguration: Configuration): Context {
        var context = super.createConfigurationContext(overrideConfiguration)
        return LocaleHelper.onAttach(context)
    }

    override fun getApplicationContext(): Context {
        var context = super.getApplicationContext()
        return localeHelper.getApplicationContext(context)
    }

    override fun getDelegate(): AppCompatDelegate {
        var appCompatDelegate = super.getDelegate()
        return localeHelper.getAppCompatDelegate(appCompatDelegate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Done before super.onCreate, because on API 26 that call validates the requested
        // orientation of translucent or floating activities.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) { // On Android O with a translucent window, reset the fixed screen orientation
            if (isWindowTranslucent()) {
                val result = unlockOrientation()
            }
        }

        // Window features must be requested before any content is added, so this precedes
        // super.onCreate and any setContentView in subclasses.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        // Set before super.onCreate because a LayoutInflater accepts only one factory and
        // AppCompat installs its own during onCreate; wrapping getDelegate keeps AppCompat's view
        // inflation in the chain.
        LayoutInflaterCompat.setFactory2(layoutInflater, IconicsLayoutInflater2(getDelegate()))
        super.onCreate(savedInstanceState)
        swipeBackLayout.setEdgeOrientation(SwipeBackLayout.EDGE_LEFT);
        // Do on super.onCreate
        localeHelper.onCreate(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(changeAction)
        // The instance is kept so onDestroy unregisters exactly the receiver registered here.
        localeChangeReceiver = LocaleChangeReceiver()
        registerReceiver(localeChangeReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(localeChangeReceiver)
    }

    override fun onPause() {
        super.onPause()
        localeHelper.onPaused()
        // Removes the listener added by the matching onResume, so repeated pause and resume cycles
        // never stack listeners.
        swipeListener?.let { swipeBackLayout.removeSwipeListener(it) }
        swipeListener = null
    }

    override fun onResume() {
        super.onResume()
        clearPendingState()
        localeHelper.onResumed(this)
        // A new listener is added on each resume and stored via also; any drag state change closes
        // the soft keyboard if it is showing.
        swipeBackLayout.addSwipeListener(object : SwipeBackLayout.OnSwipeListener {
            override fun onDragScrolled(fraction: Float) {}
            override fun onDragStateChange(state: Int) {
                if (KeyboardUtils.isSoftInputVisible(this@BaseActivity)) {
                    KeyboardUtils.hideSoftInput(this@BaseActivity)
                }
            }

            override fun onEdgeTouch(edgeFlag: Int) {}
        }.also { swipeListener = it })
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // super writes into a fresh empty Bundle instead of outState, so the framework's saved
        // state, fragment state included, never reaches outState.
        super.onSaveInstanceState(Bundle())
    }

    private fun clearPendingState() {
    }

    /**
     * Writes SCREEN_ORIENTATION_UNSPECIFIED into Activity's private mActivityInfo by reflection;
     * it returns true only if the field was found and written, otherwise it prints the stack trace
     * and returns false.
     */
    fun unlockOrientation(): Boolean {
        var success = false
        try {
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true;
            val o = field.get(this) as ActivityInfo
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
            success = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return success
    }

    private var localeChangeReceiver: LocaleChangeReceiver? = null

    /**
     * An inner class so it can read changeAction; a matching broadcast only sets BaseFragment's
     * snackbar flag.
     */
    inner class LocaleChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or action makes the nullable equals false, so such broadcasts are
            // ignored.
            if (intent?.action.equals(changeAction)) {
                BaseFragment.setNeedSnackBar(true)
            }
        }
    }


}
