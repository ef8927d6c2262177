package wellatra.com.kfashiontiy.moudles.loading

import android.app.Dialog
import android.content.Intent
import app.session.StoreHolder
import com.google.firebase.FirebaseApp
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.ixlenor.fawholesale.ServerTest
import org.junit.After
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The loading screen checks Remote Config's service switch and shows its notice when the service is down. */
class ServiceSwitchTest : ServerTest() {
    private val settings get() = app.getSharedPreferences("frc_${FirebaseApp.getInstance().options.applicationId}_firebase_settings", 0)

    private fun config(values: Map<String, Any>, fetchedAt: Long?) {
        val defaults = Firebase.remoteConfig.setDefaultsAsync(values)
        idleUntil("the config values") { defaults.isComplete }
        if (fetchedAt == null) settings.edit().remove("last_fetch_time_in_millis").commit()
        else settings.edit().putLong("last_fetch_time_in_millis", fetchedAt).commit()
    }

    @After
    fun clearTheConfig() = config(emptyMap(), null)

    @Test
    fun theSwitchShowsTheNoticeWhenTheConfigSaysTheServiceIsDown() {
        // Firebase outlives the app between the tests of one JVM: it starts afresh for this app, as in a new process.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
        // Remote Config can't reach its backend here. The values come the way the app reads them: the config's
        // values after a fetch the device made a minute ago (inside the fetch interval, so no new fetch is made).
        config(mapOf("isServiceUsable" to 1, "serverUnableMsg" to "Down for maintenance"), System.currentTimeMillis() - 60_000)
        StoreHolder.instance().put(LoadingFragment.getGuideKey(), true)
        start<LoadingActivity>(Intent(app, LoadingActivity::class.java))
        idleUntil("the service notice") {
            val dialog: Dialog? = ShadowDialog.getLatestDialog()
            dialog?.isShowing == true && texts(dialog.window!!.decorView).contains("Down for maintenance")
        }
    }
}
