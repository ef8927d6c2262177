package wellatra.com.kfashiontiy.moudles.chat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.event.bus.core.live.LiveBus
import com.ixlenor.falibrary.entry.chat.ChatItem
import com.ixlenor.falibrary.entry.others.OSSUploadImgType
import com.ixlenor.falibrary.utils.FileUtils
import com.ixlenor.falibrary.web.api.webChatCleanUnreadMessages
import com.ixlenor.falibrary.web.api.webChatQueryMessages
import com.ixlenor.falibrary.web.api.webChatSendMessage
import com.ixlenor.falibrary.web.api.webOtherOssRoleQuery
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.chat2.ChatAckResponse
import com.ixlenor.falibrary.web.chat2.ChatIdResponse
import com.ixlenor.falibrary.web.chat2.ChatListResponse
import com.ixlenor.falibrary.web.chat2.ChatPageRequest
import com.ixlenor.falibrary.web.chat2.ChatSendRequest
import com.ixlenor.falibrary.web.others.oss.OssCredentialResponse
import com.ixlenor.falibrary.web.others.oss.OssTokenRequest
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.extra.applyRefreshColors
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.copyUriToExternalFilesDir
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getFileNameByUri
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showListDialog
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.utils.OssUtils
import wellatra.com.kfashiontiy.utils.TiyPhoto
import java.io.File

/**
 * The support conversation ChatActivity hosts. It reads the source ChatLauncher put into its
 * arguments (chat_source_type, chat_source_value), lists the conversation with ChatAdapter, sends
 * typed text and picked images, and marks the messages read once they are shown.
 */
class ChatFragment : BaseFragment() {

    /**
     * Where the chat was opened from; callers pass source_type to ChatLauncher.openChat.
     */
    enum class ChatSourceType(val source_type: Int) {
        USChatHomeSourceType(0),
        USChatDefaultSourceType(1),
        USChatContactUsSourceType(2),
        USChatLeaveMsgSourceType(3),
        USChatOrderSourceType(4),
        USChatRefundSourceType(5),
        USChatProductCustomSourceType(6),
        USChatProductDetailSourceType(7)
    }

    private val pageSize = 20
    private var sourceType = ChatSourceType.USChatDefaultSourceType.source_type
    /**
     * What the chat is about, as the opener built it (e.g. {"orderId": "123"}); it goes out as the
     * source of every message sent here, null when the chat was opened without one.
     */
    private var sourceValue: String? = null

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var inputView: EditText
    private lateinit var adapter: ChatAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.f_chat, null)
        initToolBarById(R.string.user_setting_live_chat, true)
        sourceType = arguments?.getInt("chat_source_type", sourceType) ?: sourceType
        sourceValue = arguments?.getString("chat_source_value")
        initViews()
        queryLatest()
        return rootView
    }

    private fun initViews() {
        adapter = ChatAdapter(this, activity, mutableListOf(), { item, _ -> resend(item) }, { hideSoftInput() })
        recyclerView = findView(R.id.chat_recycler)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

        // Pulling down at the top loads the page of older messages before those shown.
        refreshLayout = applyRefreshColors(findView(R.id.chat_refresh))
        refreshLayout.setOnRefreshListener { queryHistory() }

        inputView = findView(R.id.chat_input)
        findView<View>(R.id.chat_send).setOnClickAvoidRepeat {
            val text = inputView.text.toString().trim()
            if (text.isNotEmpty()) {
                inputView.setText("")
                send(newItem(ChatItem.ChatType.Text, text))
            }
        }

        val imageView = findView<ImageView>(R.id.chat_image)
        imageView.setImageDrawable(createIcon(Ionicons.Icon.ion_android_image, 24, getFragmentColor(R.color.y_icon_lighter)))
        imageView.setOnClickAvoidRepeat { choosePhoto() }
    }

    /**
     * Messages the server holds: every item except those still sending or failed here, so it is
     * where the next page of older messages starts.
     */
    private fun serverCount(): Int = adapter.datas.count { it.sendState == ChatItem.SendState.SendSuss }

    /** The newest page; rows already listed are kept, new ones go to the bottom. */
    private fun queryLatest() {
        if (isTokenPeriodInvalid { queryLatest() }) return
        context?.webChatQueryMessages(ChatPageRequest(0, pageSize), object : ResultCallback<ChatListResponse> {
            override fun onResult(response: ChatListResponse) {
                if (!isAttached()) return
                if (response.isSuccess) {
                    // The server lists newest first; the adapter takes them oldest first.
                    adapter.appendItems(response.chatItems.asReversed())
                    scrollToBottom()
                    cleanUnread()
                } else {
                    checkErrorResponse(response)
                }
            }
        })
    }

    private fun queryHistory() {
        if (isTokenPeriodInvalid { queryHistory() }) return
        context?.webChatQueryMessages(ChatPageRequest(serverCount(), pageSize), object : ResultCallback<ChatListResponse> {
            override fun onResult(response: ChatListResponse) {
                if (!isAttached()) return
                refreshLayout.isRefreshing = false
                if (response.isSuccess) {
                    adapter.prependItems(response.chatItems.asReversed())
                } else {
                    checkErrorResponse(response)
                }
            }
        })
    }

    /** Everything shown is read now: the server and the local count forget the unread messages. */
    private fun cleanUnread() {
        context?.webChatCleanUnreadMessages(object : ResultCallback<ChatAckResponse> {
            override fun onResult(response: ChatAckResponse) {
                if (response.isSuccess) {
                    PrefExtra.setChatMsgNum(context, 0)
                    LiveBus.post("CHAT_UNREAD_CLEANED", true)
                }
            }
        })
    }

    private fun scrollToBottom() {
        if (adapter.itemCount > 0) {
            recyclerView.scrollToPosition(adapter.itemCount - 1)
        }
    }

    /** A message of the user's own, shown as sending under a local id until the server gives its id. */
    private fun newItem(type: ChatItem.ChatType, content: String): ChatItem {
        return ChatItem().apply {
            this.type = type
            imageUrl = content
            timeStamp = System.currentTimeMillis()
            text = "local-$timeStamp-${adapter.itemCount}"
            sendState = ChatItem.SendState.Sending
        }
    }

    private fun send(item: ChatItem) {
        if (adapter.datas.none { it === item }) {
            adapter.appendItem(item)
            scrollToBottom()
        }
        context?.webChatSendMessage(ChatSendRequest(item.type, item.imageUrl, sourceValue), object : ResultCallback<ChatIdResponse> {
            override fun onResult(response: ChatIdResponse) {
                if (!isAttached()) return
                if (response.isSuccess) {
                    adapter.replaceWithNewId(item, response.chatId)
                    scrollToBottom()
                } else {
                    failed(item)
                    checkErrorResponse(response)
                }
            }
        })
    }

    private fun failed(item: ChatItem) {
        item.sendState = ChatItem.SendState.SendFailed
        adapter.updateItem(item, "")
    }

    /** A failed image that never reached the store is uploaded again; anything else is sent again. */
    private fun resend(item: ChatItem) {
        item.sendState = ChatItem.SendState.Sending
        val localImage = item.imageUri
        if (item.type == ChatItem.ChatType.Image && localImage != null && item.imageUrl == localImage.toString()) {
            upload(item, localImage)
        } else {
            send(item)
        }
    }

    private fun choosePhoto() {
        val items = arrayOf(getStringById(R.string.y_photo_choose_album), getStringById(R.string.y_photo_choose_camera))
        context?.showListDialog(items = items) { _, which ->
            if (which == 0) {
                TiyPhoto.choosePhotoFromLibrary(this, false)
            } else {
                TiyPhoto.takePhotoFromCamera(this, false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        TiyPhoto.onActivityResult(requestCode, resultCode, data, this) { uri ->
            // The picked picture shows at once from the device; it is sent once uploaded.
            val item = newItem(ChatItem.ChatType.Image, uri.toString())
            item.imageUri = uri
            adapter.appendItem(item)
            scrollToBottom()
            upload(item, uri)
        }
    }

    /**
     * Copies the picture to a local file, uploads it to the chat attachment folder and sends its
     * address as the image message.
     */
    private fun upload(item: ChatItem, uri: Uri) {
        val activity = activity ?: return
        activity.webOtherOssRoleQuery(OssTokenRequest(OSSUploadImgType.ChatAttch), object : ResultCallback<OssCredentialResponse> {
            override fun onResult(response: OssCredentialResponse) {
                if (!isAttached()) return
                if (!response.isSuccess) {
                    failed(item)
                    checkErrorResponse(response)
                    return
                }
                copyUriToExternalFilesDir(uri, getFileNameByUri(uri)) { filePath ->
                    OssUtils.uploadToS3(activity, response, uri, { isSuccessful, _, url ->
                        FileUtils.deleteFile(File(filePath))
                        if (!isAttached()) return@uploadToS3
                        if (isSuccessful) {
                            item.imageUrl = url
                            send(item)
                        } else {
                            failed(item)
                        }
                    }, false, filePath)
                }
            }
        })
    }

    /** A push about a new message reloads the newest page while the chat is open. */
    override fun registerEventObservers() {
        LiveBus.observeInt(this, "CHAT_UNREAD_NEW") {
            queryLatest()
        }
    }

    override fun onNavigationClick() {
        hideSoftInput()
        popBackStackOrFinish()
    }
}
