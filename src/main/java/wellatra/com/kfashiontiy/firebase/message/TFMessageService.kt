/*
 * Handles incoming FCM pushes and token refreshes: data messages whose messageType starts with a
 * known prefix store an unread count and post an event, and new tokens are handed to the uploader.
 */
package wellatra.com.kfashiontiy.firebase.message

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import wellatra.com.kfashiontiy.extra.PrefExtra
import app.event.bus.core.live.LiveBus

/**
 * 消息推送服务
 * 用于接收消息推送(FCM)
 */
class TFMessageService: FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data!!.size <= 0) {
            return
        }

        val messageType: String = remoteMessage.data!!["messageType"].orEmpty()

        // 订单消息
        if (messageType.startsWith("202")) {
            PrefExtra.setOrderMsgNum(baseContext, 1)
            // Both branches post the same event; a missing messageType or any other prefix changes
            // nothing.
            LiveBus.post("CHAT_UNREAD_NEW", 1)
        }
        // 聊天消息
        else if (messageType.startsWith("204")) {
            PrefExtra.setChatMsgNum(baseContext, 1)
            LiveBus.post("CHAT_UNREAD_NEW", 1)
        }
    }

    /**
     * 每当应用到生成新令牌时，系统都会调用 onNewToken 回调。
     */
    override fun onNewToken(token: String) {
        TFMessageUtils.uploadToken(baseContext, token)
    }
}
