package wellatra.com.kfashiontiy.moudles.index

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import app.session.ServiceLocator
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import wellatra.com.kfashiontiy.moudles.user.AccountTest
import java.io.File

/**
 * A new avatar from the album: the app crops it, gets upload rights (others/safeQueryOSSRole), uploads it
 * through the S3 client (pointed at the replacement server by the setting fawholesale.s3.url) and saves its URL.
 */
class ChangeAvatarTest : AccountTest() {

    @Test
    fun uploadsThePickedPhotoAndSavesItsUrl() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        signIn()
        val index = openMeTab()
        tapOnMeTab(index, R.id.headerImgView)
        idleUntil("the album or camera choice") { shownDialog() != null }
        pickFromList("Choose from photos")
        var pick: ShadowActivity.IntentForResult? = null
        idleUntil("the photo picker") { pick = shadowOf(index).nextStartedActivityForResult; pick != null }
        assertEquals(Intent.ACTION_PICK, pick!!.intent.action)

        // The host's part: the picker answers with the photo the user chose.
        val photo = File(app.cacheDir, "holiday.png")
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(index).receiveResult(pick!!.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        idleUntil("the new avatar's URL saved") { server.user("ann@example.com")["userHeadImg"].asString.isNotEmpty() }
        val url = server.user("ann@example.com")["userHeadImg"].asString
        assertEquals(server.baseUrl() + "/uploads/user/header/", url.substringBeforeLast('/') + "/")
        val stored = server.uploadedObject(url)!!
        assertEquals("the photo as the app compressed it (JPEG)", listOf(0xFF.toByte(), 0xD8.toByte()), stored.take(2))
        idleUntil("the account keeps the new avatar") { ServiceLocator.getUserManager().getUserInfo()!!.userHeadImg == url }
    }
}
