/*
 * Runs the chat calls (unread total, message list, send, unread cleanup) with the same two-stage
 * flow as the cart calls. Each Context extension builds the message on a computation thread,
 * either from a typed chat2 request via send or from the base request alone, and passes it to an
 * internal helper. That helper calls one chatApi endpoint, fills a fresh response object with its
 * parse method off the main thread, and calls the listener on the main thread. On the helpers'
 * error paths the listener gets a typed error response made by withError.
 */
package com.ixlenor.falibrary.web.api

import android.content.Context
import com.ixlenor.falibrary.web.callback.ApiClient
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.chat2.ChatPageRequest
import com.ixlenor.falibrary.web.chat2.ChatSendRequest
import com.ixlenor.falibrary.web.chat2.ChatAckResponse
import com.ixlenor.falibrary.web.chat2.ChatListResponse
import com.ixlenor.falibrary.web.chat2.ChatUnreadResponse
import com.ixlenor.falibrary.web.chat2.ChatIdResponse
import okhttp3.ResponseBody
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.util.concurrent.Callable

/**
 * Chat API helpers.
 *
 * Chat request/response data lives in `web.chat2`; this file contains the
 * execution helpers for list queries, unread totals, sending, and cleanup.
 */

internal fun queryUnreadTotal(reqestMsg: String, context: Context, listener: ResultCallback<ChatUnreadResponse>) {
    val baseConnect = ApiClient()
    // The parse result is applied to the new response object inside also, so the listener sees
    // whatever parse set on it; a throw from parse goes to the error branch.
    baseConnect.chatApi
        .queryUnreadTotal(reqestMsg)
        .map(Func1<ResponseBody, ChatUnreadResponse> { responseBody ->
            ChatUnreadResponse().also { it.parse(context, baseConnect.convertBodyToString(responseBody)) }
        })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Action1<ChatUnreadResponse> { result ->
            listener.onResult(result)
        }, Action1<Throwable> {
            baseConnect.reportRequestError(context)
            listener.onResult(
                ChatUnreadResponse().withError(baseConnect.clientCode, "") as ChatUnreadResponse
            )
        })
}

internal fun queryChatMessages(reqestMsg: String, context: Context, listener: ResultCallback<ChatListResponse>) {
    val baseConnect = ApiClient()
    // Fetches a page of messages; the message string comes from the ChatPageRequest serialised in
    // webChatQueryMessages.
    baseConnect.chatApi
        .queryMessages(reqestMsg)
        .map(Func1<ResponseBody, ChatListResponse> { responseBody ->
            ChatListResponse().also { it.parse(context, baseConnect.convertBodyToString(responseBody)) }
        })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Action1<ChatListResponse> { result ->
            listener.onResult(result)
        }, Action1<Throwable> {
            baseConnect.reportRequestError(context)
            listener.onResult(
                ChatListResponse().withError(baseConnect.clientCode, "") as ChatListResponse
            )
        })
}

internal fun sendChatMessage(reqestMsg: String, context: Context, listener: ResultCallback<ChatIdResponse>) {
    val baseConnect = ApiClient()
    // Posts a message and parses the reply into a ChatIdResponse.
    baseConnect.chatApi
        .sendMessage(reqestMsg)
        .map(Func1<ResponseBody, ChatIdResponse> { responseBody ->
            ChatIdResponse().also { it.parse(context, baseConnect.convertBodyToString(responseBody)) }
        })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Action1<ChatIdResponse> { result ->
            listener.onResult(result)
        }, Action1<Throwable> {
            baseConnect.reportRequestError(context)
            listener.onResult(
                ChatIdResponse().withError(baseConnect.clientCode, "") as ChatIdResponse
            )
        })
}

internal fun cleanUnreadMessage(reqestMsg: String, context: Context, listener: ResultCallback<ChatAckResponse>) {
    val baseConnect = ApiClient()
    // Clears unread messages; the acknowledgement is parsed into a ChatAckResponse.
    baseConnect.chatApi
        .cleanUnreadMessages(reqestMsg)
        .map(Func1<ResponseBody, ChatAckResponse> { responseBody ->
            ChatAckResponse().also { it.parse(context, baseConnect.convertBodyToString(responseBody)) }
        })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Action1<ChatAckResponse> { result ->
            listener.onResult(result)
        }, Action1<Throwable> {
            baseConnect.reportRequestError(context)
            listener.onResult(
                ChatAckResponse().withError(baseConnect.clientCode, "") as ChatAckResponse
            )
        })
}

internal fun Context.webChatQueryUnreadTotal(listener: ResultCallback<ChatUnreadResponse>) {
    // The unread total and the cleanup need only the base request, while listing and sending
    // serialise a typed request through send.
    Observable
        .fromCallable(Callable { RequestBuilder().buildBaseRequest(this) })
        .subscribeOn(Schedulers.computation())
        .subscribe(Action1<String> { reqestMsg -> queryUnreadTotal(reqestMsg, this, listener) }, Action1<Throwable> {
            // Runs on the computation thread, so the error result goes through deliverOnMain and
            // reportRequestError is not called.
            deliverOnMain(listener, ChatUnreadResponse().withError(ApiClient().clientCode, "") as ChatUnreadResponse)
        })
}

internal fun Context.webChatQueryMessages(request: ChatPageRequest, listener: ResultCallback<ChatListResponse>) {
    // Same two stages, with a ChatPageRequest feeding queryChatMessages.
    Observable
        .fromCallable(Callable { request.send(this) })
        .subscribeOn(Schedulers.computation())
        .subscribe(Action1<String> { reqestMsg -> queryChatMessages(reqestMsg, this, listener) }, Action1<Throwable> {
            deliverOnMain(listener, ChatListResponse().withError(ApiClient().clientCode, "") as ChatListResponse)
        })
}

internal fun Context.webChatSendMessage(request: ChatSendRequest, listener: ResultCallback<ChatIdResponse>) {
    // Same two stages, with a ChatSendRequest feeding sendChatMessage.
    Observable
        .fromCallable(Callable { request.send(this) })
        .subscribeOn(Schedulers.computation())
        .subscribe(Action1<String> { reqestMsg -> sendChatMessage(reqestMsg, this, listener) }, Action1<Throwable> {
            deliverOnMain(listener, ChatIdResponse().withError(ApiClient().clientCode, "") as ChatIdResponse)
        })
}

internal fun Context.webChatCleanUnreadMessages(listener: ResultCallback<ChatAckResponse>) {
    // Builds only the base request, then hands it to cleanUnreadMessage.
    Observable
        .fromCallable(Callable { RequestBuilder().buildBaseRequest(this) })
        .subscribeOn(Schedulers.computation())
        .subscribe(Action1<String> { reqestMsg -> cleanUnreadMessage(reqestMsg, this, listener) }, Action1<Throwable> {
            deliverOnMain(listener, ChatAckResponse().withError(ApiClient().clientCode, "") as ChatAckResponse)
        })
}

/**
 * Only the unread-total query is exposed through this object; the list, send and cleanup
 * extensions can be reached only from inside the module.
 */
object ChatRequests {
    fun webChatQueryUnreadTotal(ctx: Context, listener: ResultCallback<ChatUnreadResponse>) = ctx.webChatQueryUnreadTotal(listener)
}
