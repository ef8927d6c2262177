/*
 * Calls the messaging service directly after Robolectric builds and creates it. A data message
 * must raise the stored chat count and show a notice on the home screen. A new token must reach
 * the signed-in user's record on the fake server.
 */
package wellatra.com.kfashiontiy.firebase.message

import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.ixlenor.fawholesale.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.moudles.index.IndexActivity

/** The messaging service the manifest declares; delivering a message or a token is the host's part. */
class PushMessageTest : ServerTest() {
    private fun service() = Robolectric.buildService(TFMessageService::class.java).create().get()

    @Test
    fun aChatMessageRaisesTheUnreadCountShownOnTheHomeTab() {
        val index = start<IndexActivity>(Intent(app, IndexActivity::class.java))
        // The message carries only a data map whose messageType entry selects the chat handling.
        service().onMessageReceived(RemoteMessage.Builder("shop@fcm.googleapis.com").addData("messageType", "204001").build())
        // The stored count is already 1 right after the call, but the on-screen notice shows up
        // later, so it is waited for.
        assertEquals(1, PrefExtra.getChatMsgNum(app))
        idleUntil("the new-message notice") { texts(index.window.decorView).any { it.startsWith("You have a new message") } }
    }

    @Test
    fun aNewTokenReachesTheServer() {
        signIn()
        // The upload runs in the background, so the server is polled until the token field
        // matches.
        service().onNewToken("fcm-token-2")
        idleUntil("the token on the server") { server.user("ann@example.com").get("firebaseToken").asString == "fcm-token-2" }
    }
}
