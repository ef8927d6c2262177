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
import com.blankj.utilcode.util.m_2
import java.util.Locale
import me.yokeyword.fragmentation.SwipeBackLayout

/**
 * Base Activity
 */
abstract class BaseActivity : m.a.a.b() {

    private var handler: WeakHandler? = null
    val changeAction = "com.wellatra.chat_NEW_CHAT_MESSAGE"

    private val localeHelper: com.zeugmasolutions.localehelper.b = com.zeugmasolutions.localehelper.c()

    fun isWindowTranslucent(): Boolean {
        var isTranslucent = false
        try {
            // Any reflection failure falls through to the catch, so the result is false whenever
            // the internal attributes or the hidden method cannot be reached.
            val styleableClass = Class.forName("com.android.internal.R\$styleable")
            val windowField = styleableClass.getField("Window")
            val windowStyleable = windowField.get(null) as IntArray
            val aaActivity = obtainStyledAttributes(windowStyleable)
            val isTranslucentOrFloating = ActivityInfo::class.java.getMethod(
                "isTranslucentOrFloating",
                TypedArray::class.java
            )
            isTranslucentOrFloating.isAccessible = true
            isTranslucent = isTranslucentOrFloating.invoke(null, aaActivity) as Boolean
            isTranslucentOrFloating.isAccessible = false
        } catch (e: Exception) {
        }
        return isTranslucent
    }

    open fun setLocale(locale: Locale) {
        localeHelper.f(this, locale)
    }

    /**
     * The handler is created on the first call and then reused by every later call for this
     * activity.
     */
    protected fun postDelayed(timeMillis: Long, next: () -> Unit) {
        if (handler == null) {
            handler = WeakHandler()
        }
        handler?.b(ActionRunnable(next), timeMillis)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(localeHelper.a(newBase))
    }

    override fun c(): me.yokeyword.fragmentation.n.c {
        return me.yokeyword.fragmentation.n.a()
    }

    override fun createConfigurationContext(overrideConfiguration: Configuration): Context {
        var context = super.createConfigurationContext(overrideConfiguration)
        return com.zeugmasolutions.localehelper.a.b.e(context)
    }

    override fun getApplicationContext(): Context {
        var context = super.getApplicationContext()
        return localeHelper.e(context)
    }

    override fun getDelegate(): AppCompatDelegate {
        var appCompatDelegate = super.getDelegate()
        return localeHelper.d(appCompatDelegate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This must run before super.onCreate, because on API 26 a translucent or floating
        // activity with a fixed orientation throws while the platform's onCreate runs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) { // On Android O with a translucent window, reset the fixed screen orientation
            if (isWindowTranslucent()) {
                val result = unlockOrientation()
            }
        }

        // Window features must be requested before any content is set, so this stays ahead of
        // super.onCreate.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        androidx.core.view.h_2.b(layoutInflater, com.mikepenz.iconics.context.d(getDelegate()))
        super.onCreate(savedInstanceState)
        v().setEdgeOrientation(SwipeBackLayout.EDGE_LEFT);
        // Do on super.onCreate
        localeHelper.c(this)
        // Registered in every onCreate and unregistered in onDestroy, so each instance holds
        // exactly one receiver for its lifetime.
        val intentFilter = IntentFilter()
        intentFilter.addAction(changeAction)
        localeChangeReceiver = LocaleChangeReceiver()
        registerReceiver(localeChangeReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(localeChangeReceiver)
    }

    override fun onPause() {
        super.onPause()
        localeHelper.b()
    }

    override fun onResume() {
        super.onResume()
        clearPendingState()
        localeHelper.g(this)
        // The listener is set again on every resume. Only drag state changes act; the fraction and
        // edge callbacks are ignored.
        v().t(object : SwipeBackLayout.b {
            override fun a(fraction: Float) {}
            override fun b(state: Int) {
                if (m_2.h(this@BaseActivity)) {
                    m_2.e(this@BaseActivity)
                }
            }

            override fun c(edgeFlag: Int) {}
        })
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // super writes into a fresh Bundle that is then dropped, so outState leaves this method
        // exactly as it came in.
        super.onSaveInstanceState(Bundle())
    }

    private fun clearPendingState() {
    }

    fun unlockOrientation(): Boolean {
        var success = false
        try {
            // Clears the orientation stored in the private mActivityInfo field. Any reflection
            // failure is printed and returns false.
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
     * Despite the name, this only reacts to changeAction and raises the new chat message flag.
     */
    inner class LocaleChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action.equals(changeAction)) {
                BaseFragment.setHasNewChatMessage(true)
            }
        }
    }


}
