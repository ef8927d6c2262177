package wellatra.com.kfashiontiy.moudles.index

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import app.session.ServiceLocator
import com.ixlenor.fawholesale.R
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.moudles.user.AccountTest
import java.io.File
import java.security.Permission
import java.security.Policy
import java.security.ProtectionDomain

/**
 * Job 10: a new avatar from the album: the app crops it, gets upload rights (others/safeQueryOSSRole), uploads it
 * through the S3 client (pointed at the replacement server by the setting fawholesale.s3.url) and saves its URL.
 */
class ChangeAvatarTest : AccountTest() {

    private val jvmPolicy = Policy.getPolicy()

    /** Android's SecurityManager checks nothing (FileUtils.deleteFile asks it); the JVM's default policy denies file deletes. */
    @Before
    fun hostPermitsAsAndroidDoes() {
        Policy.setPolicy(object : Policy() {
            override fun implies(domain: ProtectionDomain?, permission: Permission?) = true
        })
    }

    @After
    fun clearS3Setting() {
        System.clearProperty("fawholesale.s3.url")
        Policy.setPolicy(jvmPolicy)
    }

    @Test
    fun uploadsThePickedPhotoAndSavesItsUrl() {
        System.setProperty("fawholesale.s3.url", server.baseUrl())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        signIn()
        val index = openMeTab()
        tapOnMeTab(index, R.id.headerImgView)
        idleUntil("the album or camera choice") { shownDialog() != null }
        pickFromList("Choose from photos")
        var pick: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        idleUntil("the photo picker") { pick = shadowOf(index).nextStartedActivityForResult; pick != null }
        assertEquals(Intent.ACTION_PICK, pick!!.intent.action)

        // The host's part: the picker answers with the photo the user chose.
        val photo = File(app.cacheDir, "holiday.png")
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(index).receiveResult(pick!!.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        idleUntil("the new avatar's URL saved") { server.user("ann@example.com")["userHeadImg"].asString.isNotEmpty() }
        val url = server.user("ann@example.com")["userHeadImg"].asString
        assertEquals(server.baseUrl() + "/uploads/user/header/", url.substringBeforeLast('/') + "/")
        assertNotNull(server.uploadedObject(url))
        idleUntil("the account keeps the new avatar") { ServiceLocator.getUserManager().getUserInfo()!!.userHeadImg == url }
    }
}
