/*
 * Wraps the base and application contexts with the stored app locale, installs multidex, and
 * initialises the app's libraries before restoring the session.
 */
package wellatra.com.kfashiontiy.moudles.base

import android.app.Application
import android.content.Context
import android.content.ServiceConnection
import android.content.res.Configuration
import androidx.multidex.MultiDex
import app.session2.SessionMigrator
import app.startup.core.AppInitializer
import com.blankj.utilcode.util.Utils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mikepenz.iconics.Iconics
import com.zeugmasolutions.localehelper.LocaleHelper
import com.zeugmasolutions.localehelper.LocaleHelperApplicationDelegate

class BaseApplication : Application() {

    private val localeHelper = LocaleHelperApplicationDelegate()

    override fun attachBaseContext(base: Context?) {
        // A null base is passed through unwrapped. Otherwise, resources resolve with the locale
        // that the delegate applies.
        super.attachBaseContext(if (base != null) localeHelper.attachBaseContext(base) else null)
        MultiDex.install(base)
    }

    override fun getApplicationContext(): Context {
        return LocaleHelper.onAttach(super.getApplicationContext())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the chosen locale after a system configuration change.
        localeHelper.onConfigurationChanged(this)
    }

    override fun onCreate() {
        super.onCreate()

        AppInitializer.from(this).start()
        // applicationContext here goes through the override above, so Iconics gets the
        // locale-applied context.
        Iconics.init(applicationContext)
        Utils.init(this)
        // Logging is off and auto-clear is on, and observers receive events only while their
        // lifecycle is active.
        LiveEventBus.config().enableLogger(false).autoClear(true)
                .lifecycleObserverAlwaysActive(false)

        SessionMigrator().restoreSession(this)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    override fun unbindService(conn: ServiceConnection) {
        try {
            // Unbinding a connection that is not bound throws IllegalArgumentException. Catching
            // it makes repeated unbind calls harmless.
            super.unbindService(conn)
        } catch (e: IllegalArgumentException) {
            // service was not bound
        }
    }
}
