package wellatra.com.kfashiontiy.moudles.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import wellatra.com.kfashiontiy.firebase.message.TFMessageService
import wellatra.com.kfashiontiy.moudles.category.CategoryInnerFragment
import wellatra.com.kfashiontiy.moudles.index.MeTabTest
import wellatra.com.kfashiontiy.moudles.order.OrderDetailFragment
import wellatra.com.kfashiontiy.moudles.order.OrdersActivity
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.moudles.user.address.UserLoginFragment
import wellatra.com.kfashiontiy.widgets.notify.TiyNotifyView
import java.io.File

class SupportChatTest : MeTabTest() {

    @Test
    fun chatAboutAnOrderShowsTheSentMessageAndASupportReply() {
        signIn()
        // The order is placed on the server directly, so the orders screen has a row to open; its
        // id is kept to check that the chat message refers to it.
        val orderId = server.placeOrder("ann@example.com", "p1", 6)
        val orders = start<OrdersActivity>(OrdersActivity.newIntent(app))
        idleUntil("the order row") { orders.findViewById<View>(R.id.order_list_item_parent) != null }
        orders.findViewById<View>(R.id.order_list_item_parent).performClick()
        idleUntil("the order detail") { (orders.topFragment as? OrderDetailFragment)?.view?.findViewById<View>(R.id.order_detail_main_ly)?.visibility == View.VISIBLE }
        // The first item of the order detail's options menu opens the chat about this order;
        // followStart then takes the ChatActivity that this click started.
        shadowOf(orders).clickMenuItem(0)
        val chat = followStart<ChatActivity>(orders)
        // The conversation counts as loaded once the server has seen a chat/queryMessages request.
        idleUntil("the conversation") { "chat/queryMessages" in server.requests() }

        chat.findViewById<EditText>(R.id.chat_input).setText("Where is my order?")
        chat.findViewById<View>(R.id.chat_send).performClick()
        idleUntil("the sent message") { server.chatMessages("ann@example.com").size() == 1 }
        val sent = server.chatMessages("ann@example.com")[0].asJsonObject
        assertEquals("Where is my order?", sent["content"].asString)
        // A source holding the order id is what ties the sent message to the order placed above.
        assertTrue(sent["source"].asString.contains(orderId))

        // Support answers; the push about it reloads the open conversation, which marks it read.
        val before = server.requests().size
        server.postChatReply("ann@example.com", "It ships tomorrow")
        // The push is handed to a freshly created messaging service, not to the chat screen, so
        // the list only gains the reply if that message reaches the open ChatActivity.
        Robolectric.buildService(TFMessageService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("app").addData("messageType", "2040").build())
        val list = chat.findViewById<RecyclerView>(R.id.chat_recycler)
        idleUntil("both messages in the list") { texts(list).containsAll(listOf("Where is my order?", "It ships tomorrow")) }
        // Dropping the first `before` requests means only requests sent after the reply count, so
        // an earlier chat/cleanUnreadMessages cannot satisfy this check.
        idleUntil("the reply marked read") { "chat/cleanUnreadMessages" in server.requests().drop(before) }
    }

    @Test
    fun aPictureIsUploadedAndSentAsAnImageMessage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        signIn()
        val index = openMeTab()
        index.findViewById<View>(R.id.user_contactus).performClick()
        val chat = followStart<ChatActivity>(index)
        idleUntil("the conversation") { "chat/queryMessages" in server.requests() }
        chat.findViewById<View>(R.id.chat_image).performClick()
        // Picks the "Choose from photos" entry of the chooser that the image button shows.
        pickFromList("Choose from photos")
        var pick: ShadowActivity.IntentForResult? = null
        // Polls nextStartedActivityForResult until the picker has been started; the captured
        // request is kept so the result below answers that same request.
        idleUntil("the photo picker") { pick = shadowOf(chat).nextStartedActivityForResult; pick != null }

        // The host's part: the picker answers with the photo the user chose.
        val photo = File(app.cacheDir, "dress.png")
        // A real 32 x 32 PNG is written so the app has a decodable image to upload.
        photo.outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(chat).receiveResult(pick!!.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idleUntil("the image message") { server.chatMessages("ann@example.com").size() == 1 }
        val sent = server.chatMessages("ann@example.com")[0].asJsonObject
        // The test expects type 200 for this message, with its content holding the uploaded file's
        // URL instead of text.
        assertEquals(200, sent["type"].asInt)
        assertTrue(sent["content"].asString.startsWith(server.baseUrl() + "/uploads/chat/"))
        // uploadedObject must find bytes at that URL, so the message points at a file that reached
        // the server, not just a well-formed link.
        assertNotNull(server.uploadedObject(sent["content"].asString))
    }

    @Test
    fun openingTheChatSignedOutLeadsToSignInFirst() {
        val index = openMeTab()
        index.findViewById<View>(R.id.user_contactus).performClick()
        // Signed out, the tap does not open the chat: the next started activity is UserActivity,
        // with usCode US_LOGIN naming the screen it should show.
        val next = shadowOf(index).nextStartedActivity
        assertEquals(UserActivity::class.java.name, next.component!!.className)
        assertEquals(USetting.US_LOGIN, next.getSerializableExtra("usCode"))
        val login = start<UserActivity>(next)
        idleUntil("the sign-in screen") { login.topFragment is UserLoginFragment }
    }

    @Test
    fun theUnreadCountShowsAReplyThatArrivedWhileTheChatWasClosed() {
        signIn()
        // The reply is posted before the app opens, so the notice has to come from what the app
        // loads as it starts, with no push sent.
        server.postChatReply("ann@example.com", "Your parcel left")
        val index = openApp()
        val home = index.supportFragmentManager.fragments.filterIsInstance<CategoryInnerFragment>().first()
        val notify = home.requireView().findViewById<TiyNotifyView>(R.id.index_message_notify_chat)
        // The notice must be on screen and carry the new-message title; the title is matched by
        // its prefix only.
        idleUntil("the new-message notice") { notify.isShown && notify.titleTV.text.startsWith("You have a new message") }

        notify.performClick()
        val chat = followStart<ChatActivity>(index)
        val list = chat.findViewById<RecyclerView>(R.id.chat_recycler)
        idleUntil("the reply in the chat") { "Your parcel left" in texts(list) }
        idleUntil("the count cleared") { "chat/cleanUnreadMessages" in server.requests() }
        // The same notice view is checked again: its title must no longer start with the
        // new-message text.
        idleUntil("the notice gone") { !notify.titleTV.text.startsWith("You have a new message") }
    }
}
