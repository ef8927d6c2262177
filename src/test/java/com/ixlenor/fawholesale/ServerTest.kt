package com.ixlenor.fawholesale

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.session.ServiceLocator
import app.session.StoreHolder
import app.store.CurrencyCache
import com.google.firebase.FirebaseApp
import com.ixlenor.falibrary.entry.cart.KCartItem
import com.ixlenor.falibrary.utils.MD5Utils
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.api.CartRequests
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.cart2.CartSubmitRequest
import com.ixlenor.falibrary.web.user.EmailLoginRequest
import com.ixlenor.falibrary.web.user.UserInfoResponse
import me.yokeyword.fragmentation.SupportActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.ReplacementServer
import wellatra.com.kfashiontiy.extra.cachedCurrency
import wellatra.com.kfashiontiy.moudles.index.IndexActivity
import wellatra.com.kfashiontiy.moudles.loading.LoadingActivity
import wellatra.com.kfashiontiy.moudles.loading.LoadingFragment
import wellatra.com.kfashiontiy.utils.LoginHelper
import wellatra.com.kfashiontiy.utils.S3ClientProvider
import java.security.Permission
import java.time.Duration
import java.security.Policy
import java.security.ProtectionDomain

/**
 * Base of the job tests: the app (the manifest's Application) against a fresh replacement server, with the
 * setting that points the app's API hosts at it, and the host's part of running screens (the main looper,
 * starting the activity an intent names).
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    protected val server: ReplacementServer = ReplacementServer.start()
    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointTheAppAtTheServer() {
        System.setProperty("fawholesale.api.url", server.baseUrl())
        // On a device Firebase starts with the process (firebase-common's FirebaseInitProvider), so every screen
        // may use it; Robolectric installs no manifest providers, so the test starts it.
        FirebaseApp.initializeApp(app)
        // The setting that points the S3 client at the server (uploads: avatar, chat images, refund photos).
        System.setProperty("fawholesale.s3.url", server.baseUrl())
        // Each test is a new app process: what the app keeps for its process goes with the previous test's (the S3
        // client, built for that test's server; a silent re-login still waiting for a reply that will never come).
        for (cached in listOf("s3Client", "transferUtility"))
            S3ClientProvider::class.java.getDeclaredField(cached).apply { isAccessible = true }.set(null, null)
        LoginHelper::class.java.getDeclaredField("loginInProgress").apply { isAccessible = true }.setBoolean(null, false)
        // the currency chosen in an earlier test's app is held in memory too
        cachedCurrency = null
        CurrencyCache::class.java.getDeclaredField("currentCache").apply { isAccessible = true }.set(null, null)
        // Android's SecurityManager checks nothing (FileUtils.deleteFile asks it after an upload); the JVM's default
        // policy would refuse the delete.
        Policy.setPolicy(object : Policy() {
            override fun implies(domain: ProtectionDomain?, permission: Permission?) = true
        })
    }

    @After
    fun stopTheServer() {
        // The app's process ends with the test: its screens close, so their observers of the app-wide event bus go
        // and can't act on the next test's events.
        for (screen in screens.asReversed()) {
            runCatching { screen.pause() }
            runCatching { screen.stop() }
            runCatching { screen.destroy() }
        }
        System.clearProperty("fawholesale.api.url")
        System.clearProperty("fawholesale.s3.url")
        server.stop()
    }

    /** Runs the main looper (where replies and posted work arrive) until [done] holds, or fails after 10 s. */
    protected fun idleUntil(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Runs the main looper for [ms] milliseconds of real time. */
    protected fun idleFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Starts the activity an intent names, as Android would, and runs it to resumed. */
    protected fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get()
    }

    private val screens = ArrayList<ActivityController<*>>()

    /** Waits until [from] starts an activity and returns the intent it started. */
    protected fun started(from: Activity): Intent {
        var next: Intent? = null
        idleUntil("an activity started from ${from.javaClass.simpleName}") {
            next = shadowOf(from).nextStartedActivity; next != null
        }
        return next!!
    }

    /** Waits until [from] starts another activity, then starts it. */
    protected fun <T : Activity> followStart(from: Activity): T = start(started(from))

    /** Signs in through the app's own email sign-in request and keeps the account as the sign-in screen does. */
    protected fun signIn(email: String = "ann@example.com", password: String = "secret1") {
        if (runCatching { server.user(email) }.isFailure) server.registerAccount(email, password)
        val md5 = MD5Utils.md5(MD5Utils.md5(password))
        var reply: UserInfoResponse? = null
        CardApi.loginByEmail(app, EmailLoginRequest(email, md5), ResultCallback { reply = it })
        idleUntil("the sign-in reply") { reply != null }
        keepAccount(reply!!, md5)
    }

    /** Puts [qty] of one size of a product's colour into the signed-in user's cart through the app's add-to-cart request. */
    protected fun addToCart(productId: String, colorCode: String, sizeCode: String, qty: Int) {
        val item = KCartItem().apply { this.colorCode = colorCode; colorSizeCode = sizeCode; colorQty = qty }
        var reply: BaseResponse<*>? = null
        CartRequests.addToCart(app, CartSubmitRequest().withParams(listOf(item), productId), ResultCallback { reply = it })
        idleUntil("add to cart") { reply?.success == true }
    }

    /** Keeps the account of a successful sign-in or sign-up reply as the app's screens do. */
    protected fun keepAccount(reply: UserInfoResponse, md5: String) {
        assertTrue(reply.errorMessage, reply.isSuccess)
        val user = reply.getUserInfo()
        user.passWord = md5
        ServiceLocator.getUserManager().setUserInfo(user)
        ServiceLocator.getUserManager().setLoginMethod(user.userLoginType)
        ServiceLocator.getUserManager().setEmail(user.userEmailAddress)
    }

    /** Starts the launcher the manifest names, as Android does when the icon is tapped. */
    protected fun launch(): LoadingActivity {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        return start(main.setClassName(app, app.packageManager.queryIntentActivities(main, 0).single().activityInfo.name))
    }

    /** The app from its launcher as a returning user (first-launch guide seen), past loading to its tabs. */
    protected fun openApp(): IndexActivity {
        StoreHolder.instance().put(LoadingFragment.getGuideKey(), true)
        return followStart(launch())
    }

    /** Lets [ms] of the main looper's clock pass, so the work the screens post for later runs. */
    protected fun passTime(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Taps the item of the list dialog shown (or about to show) whose text starts with [item]. */
    protected fun pickFromList(item: String) {
        idleUntil("a list dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString().startsWith(item) }
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
    }

    /** The texts of all shown TextViews under [root], in layout order. */
    /** The fragment of type T once it is on top of the activity with its view made. */
    protected inline fun <reified T : Fragment> topOf(activity: SupportActivity): T {
        idleUntil("${T::class.java.simpleName} on top") { activity.topFragment is T && (activity.topFragment as Fragment).view != null }
        return activity.topFragment as T
    }

    /** The list's row showing [text], or null. */
    protected fun row(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { v -> texts(v).any { it.contains(text) } }

    protected fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }
}
