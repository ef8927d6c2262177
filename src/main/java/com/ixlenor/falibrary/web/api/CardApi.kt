/*
 * Wraps each bank-card, address, coupon and account call of ApiClient's serviceI in a pair of
 * functions: a Context extension that turns a request object into a message string, and a send
 * function that posts that string, parses the body into a typed response and hands it to a
 * ResultCallback. The two steps are chained RxJava pipelines. The message is built on a
 * computation thread, the send function is started from that same thread, and only the final
 * onResult is switched to the main thread. On every failure path the listener gets a new response
 * object marked with withError instead of an exception. CardApi and the trailing resetPassword
 * extension only forward to these pairs under other names, and deliverOnMain is the shared helper
 * the build-step error paths use.
 */
package com.ixlenor.falibrary.web.api

import android.content.Context
import com.ixlenor.falibrary.web.account.ChangePasswordRequest
import com.ixlenor.falibrary.web.account.ResetPasswordRequest
import com.ixlenor.falibrary.web.bankcard.BankCardListResponse
import com.ixlenor.falibrary.web.bankcard.BankCardRequest
import com.ixlenor.falibrary.web.bankcard.CardIdRequest
import com.ixlenor.falibrary.web.bankcard.CardStatusResponse
import com.ixlenor.falibrary.web.callback.ApiClient
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.callback.DefaultResponse
import com.ixlenor.falibrary.web.callback.RequestBuilder
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.parse.request.AddressListResponse
import com.ixlenor.falibrary.web.parse.request.AddressRequest
import com.ixlenor.falibrary.web.parse.request.CodeRequest
import com.ixlenor.falibrary.web.parse.request.CouponRequest
import com.ixlenor.falibrary.web.parse.request.CouponsRequest
import com.ixlenor.falibrary.web.parse.request.DeleteAddressRequest
import com.ixlenor.falibrary.web.parse.request.ExpiredRequest
import com.ixlenor.falibrary.web.parse.request.ShippingInfosRequest
import com.ixlenor.falibrary.web.user.EmailLoginRequest
import com.ixlenor.falibrary.web.user.EmailRegisterRequest
import com.ixlenor.falibrary.web.user.ThirdPartyLoginRequest
import com.ixlenor.falibrary.web.user.UserInfoResponse
import com.ixlenor.falibrary.web.user.UserInviteRequest
import com.ixlenor.falibrary.web.user.profile.TokenRequest
import com.ixlenor.falibrary.web.user.profile.UserInfoRequest
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

// Each call builds its request message off the main thread, then sends it;
// results and error fallbacks are delivered on the main thread.
fun Context.webUserBankCardQuery(listener: ResultCallback<BankCardListResponse>){
    // The string returned by buildBaseRequest becomes the message. Because the onNext lambda calls
    // the send function synchronously, RxJava routes an exception thrown while starting the send
    // (for example from constructing ApiClient) to the error lambda below, as well as any
    // exception from the build itself. No Subscription is kept, so nothing here can cancel the
    // call, and the listener and this Context stay referenced until it finishes.
    Observable.fromCallable { RequestBuilder().buildBaseRequest(this) }
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendQueryUserBankCard(requestMsg,this,listener)}) {
                // This lambda runs on the computation thread, hence deliverOnMain rather than a
                // direct onResult. The code comes from a newly created ApiClient, not from any
                // client that took part in the call. The cast expects withError to return the same
                // BankCardListResponse subtype; any other return type would make the cast throw
                // inside this handler.
                deliverOnMain(listener, BankCardListResponse().withError(ApiClient().clientCode,"") as BankCardListResponse)
            }
}
/**
 * Posts an already built message to queryBankCards and turns the response body into a
 * BankCardListResponse through its factory, using the context that was passed in. map sits ahead
 * of observeOn, so body conversion and parsing happen before the switch to the main thread. Moving
 * observeOn above map would put the parsing on the UI thread.
 */
private fun sendQueryUserBankCard(requestMsg: String,context:Context,callback: ResultCallback<BankCardListResponse>){
    val client = ApiClient()
    // Each send creates its own ApiClient. The same instance is read again in the error lambda, so
    // the fallback carries that client's clientCode. With subscribeOn, the subscription to the
    // service observable happens on a computation thread.
    client.serviceI.queryBankCards(requestMsg)
            .map { responseBody ->
                BankCardListResponse.factory.create(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->callback.onResult(t) }) {
                // Unlike the add, update and delete calls, this error path does not call
                // reportRequestError before answering the listener.
                callback.onResult(BankCardListResponse().withError(client.clientCode,"") as BankCardListResponse)
            }
}


/**
 * Adds a card. The message is whatever request.execute(this) returns, produced on a computation
 * thread so the caller's thread is not blocked by building it.
 */
fun Context.webUserBankCardAdd(request: BankCardRequest,listener: ResultCallback<CardStatusResponse>){
    Observable.fromCallable { request.execute(this)}
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendAddUserBankCard(requestMsg,this,listener)}) {
                // No cast here, unlike the list queries: CardStatusResponse's withError result is
                // passed straight to deliverOnMain.
                deliverOnMain(listener, CardStatusResponse().withError(ApiClient().clientCode,""))
            }
}
/**
 * Same shape as sendQueryUserBankCard but targets addBankCard and parses into CardStatusResponse,
 * the same type the update call returns.
 */
private fun sendAddUserBankCard(requestMsg: String,context: Context,callback: ResultCallback<CardStatusResponse>){
    val client = ApiClient()
    client.serviceI.addBankCard(requestMsg)
            .map { responseBody ->
                CardStatusResponse.factory.create(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->callback.onResult(t) }) {
                // reportRequestError runs first, with the same context used for parsing, and then
                // the listener receives the fallback.
                client.reportRequestError(context)
                callback.onResult(CardStatusResponse().withError(client.clientCode,""))
            }
}


/**
 * Update uses the same BankCardRequest type and execute step as add. Only the endpoint in
 * sendUpdateUserBankCard differs.
 */
fun Context.webUserBankCardUpdate(request: BankCardRequest, listener: ResultCallback<CardStatusResponse>){
    Observable.fromCallable { request.execute(this)}
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg ->
                sendUpdateUserBankCard(requestMsg,this,listener) }) {
                deliverOnMain(listener, CardStatusResponse().withError(ApiClient().clientCode,""))
            }
}
/**
 * Targets updateBankCard. Parsing and the error path, including reportRequestError, match
 * sendAddUserBankCard.
 */
private fun sendUpdateUserBankCard(requestMsg: String,context: Context,callback: ResultCallback<CardStatusResponse>){
    val client = ApiClient()
    client.serviceI.updateBankCard(requestMsg)
            .map { responseBody ->
                CardStatusResponse.factory.create(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->callback.onResult(t) }) {
                client.reportRequestError(context)
                callback.onResult(CardStatusResponse().withError(client.clientCode,""))
            }
}

/**
 * The listener is typed BaseResponse<*>, so the result is a DefaultResponse rather than a
 * card-specific type.
 */
fun Context.webUserBankCardDelete(request: CardIdRequest,listener: ResultCallback<BaseResponse<*>>){
    Observable.fromCallable { request.execute(this)}
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendDeleteUserBankCard(requestMsg,this,listener)}) {
                deliverOnMain(listener, DefaultResponse().withError(ApiClient().clientCode,""))
            }
}
/**
 * Parses through a new DefaultResponse's fromResponse instead of a companion factory. The same
 * class also builds the fallback.
 */
private fun sendDeleteUserBankCard(requestMsg: String,context: Context,callback: ResultCallback<BaseResponse<*>>){
    val client = ApiClient()
    client.serviceI.deleteBankCard(requestMsg)
            .map { responseBody ->
                DefaultResponse().fromResponse(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->callback.onResult(t) }) {
                client.reportRequestError(context)
                callback.onResult(DefaultResponse().withError(client.clientCode,""))
            }
}

/**
 * The address list needs no request object. Like the bank-card list, the message is the
 * buildBaseRequest string.
 */
fun Context.webUserAddressQuery(listener: ResultCallback<AddressListResponse>){
    Observable.fromCallable { RequestBuilder().buildBaseRequest(this) }
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendQueryUserAddress(requestMsg,this,listener)}) {
                deliverOnMain(listener, AddressListResponse().withError(ApiClient().clientCode,"") as AddressListResponse)
            }
}
/**
 * Parses with the companion function AddressListResponse.parse rather than through a factory
 * object.
 */
private fun sendQueryUserAddress(requestMsg: String,context: Context,callback: ResultCallback<AddressListResponse>){
    val client = ApiClient()
    client.serviceI.queryAddresses(requestMsg)
            .map { responseBody ->
                AddressListResponse.parse(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->callback.onResult(t) }) {
                // As with the other list queries, no reportRequestError on this path.
                callback.onResult(AddressListResponse().withError(client.clientCode,"") as AddressListResponse)
            }
}


/**
 * The value returned by request.send(this) is used only as the message string for
 * sendAddUserAddress.
 */
fun Context.webUserAddressAdd(request: AddressRequest, listener: ResultCallback<ShippingInfosRequest>){
    Observable.fromCallable { request.send(this)}
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendAddUserAddress(requestMsg,this,listener)}) {
                deliverOnMain(listener, ShippingInfosRequest().withError(ApiClient().clientCode,""))
            }
}
/**
 * Add and update both parse into ShippingInfosRequest via its factory's parse and differ only in
 * the service method.
 */
private fun sendAddUserAddress(requestMsg: String,context: Context,callback: ResultCallback<ShippingInfosRequest>){
    val client = ApiClient()
    client.serviceI.addAddress(requestMsg)
            .map { responseBody ->
                ShippingInfosRequest.factory.parse(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->callback.onResult(t) }) {
                // Failed address writes are reported before the listener receives the fallback.
                client.reportRequestError(context)
                callback.onResult(ShippingInfosRequest().withError(client.clientCode,""))
            }
}


/**
 * Shares the AddressRequest type and send step with webUserAddressAdd. The endpoint is chosen only
 * by which send function runs.
 */
fun Context.webUserAddressUpdate(request: AddressRequest, listener: ResultCallback<ShippingInfosRequest>){
    Observable.fromCallable { request.send(this)}
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendUpdateUserAddress(requestMsg,this,listener)}) {
                deliverOnMain(listener, ShippingInfosRequest().withError(ApiClient().clientCode,""))
            }
}

/**
 * Targets updateAddress. Everything else matches sendAddUserAddress.
 */
private fun sendUpdateUserAddress(requestMsg: String,context: Context,callback: ResultCallback<ShippingInfosRequest>){
    val client = ApiClient()
    client.serviceI.updateAddress(requestMsg)
            .map { responseBody ->
                ShippingInfosRequest.factory.parse(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->callback.onResult(t) }) {
                client.reportRequestError(context)
                callback.onResult(ShippingInfosRequest().withError(client.clientCode,""))
            }
}

/**
 * For DeleteAddressRequest the message comes from buildRequest(this), whereas card and address
 * writes use execute or send.
 */
fun Context.webUserAddressDelete(request: DeleteAddressRequest, listener: ResultCallback<BaseResponse<*>>){
    Observable.fromCallable { request.buildRequest(this)}
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendDeleteUserAddress(requestMsg,this,listener)}) {
                deliverOnMain(listener, DefaultResponse().withError(ApiClient().clientCode,""))
            }
}
/**
 * Like card deletion, this parses into DefaultResponse and reports failures before answering.
 */
private fun sendDeleteUserAddress(requestMsg: String,context: Context,callback: ResultCallback<BaseResponse<*>>){
    val client = ApiClient()
    client.serviceI.deleteAddress(requestMsg)
            .map { responseBody ->
                DefaultResponse().fromResponse(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->callback.onResult(t) }) {
                client.reportRequestError(context)
                callback.onResult(DefaultResponse().withError(client.clientCode,""))
            }
}


/**
 * An ExpiredRequest is sent and the answer is typed CouponsRequest. CardApi exposes this single
 * function under three names.
 */
fun Context.webQueryCoupons(request: ExpiredRequest,listener: ResultCallback<CouponsRequest>){
    Observable.fromCallable { request.send(this)}
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendQueryCoupons(requestMsg,this,listener)}) {
                // The cast expects withError to return a CouponsRequest.
                deliverOnMain(listener, CouponsRequest().withError(ApiClient().clientCode,"") as CouponsRequest)
            }
}
/**
 * Posts to queryCoupons and parses with CouponsRequest.factory.parse.
 */
private fun sendQueryCoupons(requestMsg: String,context: Context,callback: ResultCallback<CouponsRequest>){
    val client = ApiClient()
    client.serviceI.queryCoupons(requestMsg)
            .map { responseBody ->
                CouponsRequest.factory.parse(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->callback.onResult(t) }) {
                // No reportRequestError on coupon queries.
                callback.onResult(CouponsRequest().withError(client.clientCode,"") as CouponsRequest)
            }
}


/**
 * Redeems a code. The CodeRequest's send(this) value is the message, and the answer is a single
 * CouponRequest.
 */
fun Context.webExchangeCoupon(request: CodeRequest,listener: ResultCallback<CouponRequest>){
    Observable.fromCallable { request.send(this)}
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendExchangeCoupon(requestMsg,this,listener)}) {
                deliverOnMain(listener, CouponRequest().withError(ApiClient().clientCode,"") as CouponRequest)
            }
}
/**
 * Posts to exchangeCoupon and parses with CouponRequest.factory.parse. As in the coupon query,
 * failures are not reported.
 */
private fun sendExchangeCoupon(requestMsg: String,context: Context,callback: ResultCallback<CouponRequest>){
    val client = ApiClient()
    client.serviceI.exchangeCoupon(requestMsg)
            .map { responseBody ->
                CouponRequest.factory.parse(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->callback.onResult(t) }) {
                callback.onResult(CouponRequest().withError(client.clientCode,"") as CouponRequest)
            }
}


/**
 * Registration, email login, third-party login and webUserActivie all answer with UserInfoResponse
 * and share the same parse and fallback code.
 */
fun Context.webUserRegister(request: EmailRegisterRequest,listener: ResultCallback<UserInfoResponse>){
    Observable.fromCallable { request.execute(this)}
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendUserRegister(requestMsg,this,listener)}) {
                deliverOnMain(listener, UserInfoResponse().withError(ApiClient().clientCode,"") as UserInfoResponse)
            }
}
/**
 * Posts to joinIn. On failure it reports the error, then delivers a UserInfoResponse fallback.
 */
private fun sendUserRegister(requestMsg: String,context: Context,callback: ResultCallback<UserInfoResponse>){
    val client = ApiClient()
    client.serviceI.joinIn(requestMsg)
            .map { responseBody ->
                UserInfoResponse.factory.create(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->callback.onResult(t) }) {
                client.reportRequestError(context)
                callback.onResult(UserInfoResponse().withError(client.clientCode,"") as UserInfoResponse)
            }
}


/**
 * Unlike registration, the message is built with buildRequest(this).
 */
fun Context.webUserEmailLogin(request: EmailLoginRequest,listener: ResultCallback<UserInfoResponse>){
    Observable.fromCallable { request.buildRequest(this)}
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendUserEmailLogin(requestMsg,this,listener)}) {
                deliverOnMain(listener, UserInfoResponse().withError(ApiClient().clientCode,"") as UserInfoResponse)
            }
}
/**
 * Posts to emailLogin. CardApi reaches it through both loginByEmail and emailLogin.
 */
private fun sendUserEmailLogin(requestMsg: String,context: Context,callback: ResultCallback<UserInfoResponse>){
    val client = ApiClient()
    client.serviceI.emailLogin(requestMsg)
            .map { responseBody ->
                UserInfoResponse.factory.create(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->callback.onResult(t) }) {
                client.reportRequestError(context)
                callback.onResult(UserInfoResponse().withError(client.clientCode,"") as UserInfoResponse)
            }
}

/**
 * The ThirdPartyLoginRequest is built with execute(this), as registration is.
 */
fun Context.webUserThirdLogin(request: ThirdPartyLoginRequest,listener: ResultCallback<UserInfoResponse>){
    Observable.fromCallable { request.execute(this)}
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendUserThirdLogin(requestMsg,this,listener)}) {
                deliverOnMain(listener, UserInfoResponse().withError(ApiClient().clientCode,"") as UserInfoResponse)
            }
}
/**
 * Posts to thirdPartyLogin and reports failures before answering.
 */
private fun sendUserThirdLogin(requestMsg: String,context: Context,callback: ResultCallback<UserInfoResponse>){
    val client = ApiClient()
    client.serviceI.thirdPartyLogin(requestMsg)
            .map { responseBody ->
                UserInfoResponse.factory.create(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->callback.onResult(t) }) {
                client.reportRequestError(context)
                callback.onResult(UserInfoResponse().withError(client.clientCode,"") as UserInfoResponse)
            }
}


/**
 * Builds the UserInviteRequest message with execute(this). CardApi exposes this function as send.
 */
fun Context.webUserActivie(request: UserInviteRequest, listener: ResultCallback<UserInfoResponse>){
    Observable.fromCallable { request.execute(this) }
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendUserActive(requestMsg,this,listener)}) {
                deliverOnMain(listener, UserInfoResponse().withError(ApiClient().clientCode,"") as UserInfoResponse)
            }
}

/**
 * Posts to activate and parses into UserInfoResponse.
 */
private fun sendUserActive(requestMsg: String,context: Context,callback: ResultCallback<UserInfoResponse>){
    val client = ApiClient()
    client.serviceI.activate(requestMsg)
            .map { responseBody ->
                UserInfoResponse.factory.create(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->callback.onResult(t) }) {
                // No reportRequestError on this path, unlike the other UserInfoResponse calls.
                callback.onResult(UserInfoResponse().withError(client.clientCode,"") as UserInfoResponse)
            }
}

/**
 * Sends a TokenRequest built with buildRequest(this). The answer is a generic DefaultResponse.
 */
fun Context.webUserFirebaseTokenUpdate(request: TokenRequest,listener: ResultCallback<BaseResponse<*>>){
    Observable.fromCallable { request.buildRequest(this)}
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendFirebaseTokenUpdate(requestMsg,this,listener)}) {
                deliverOnMain(listener, DefaultResponse().withError(ApiClient().clientCode,""))
            }
}
/**
 * Posts to updateFirebaseToken. Failures reach the listener without reportRequestError.
 */
private fun sendFirebaseTokenUpdate(requestMsg: String,context: Context,callback: ResultCallback<BaseResponse<*>>){
    val client = ApiClient()
    client.serviceI.updateFirebaseToken(requestMsg)
            .map { responseBody ->
                DefaultResponse().fromResponse(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->callback.onResult(t) }) {
                callback.onResult(DefaultResponse().withError(client.clientCode,""))
            }
}

/**
 * Profile updates go to sendProfileUpdate, which is public, unlike the send functions above.
 */
fun Context.webUserProfileUpdate(request: UserInfoRequest,listener: ResultCallback<BaseResponse<*>>){
    Observable.fromCallable { request.buildRequest(this)}
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendProfileUpdate(requestMsg,this,listener)}) {
                deliverOnMain(listener, DefaultResponse().withError(ApiClient().clientCode,""))
            }
}
/**
 * Public, so other code can post a message it built itself. Called that way, it skips the build
 * step and the deliverOnMain fallback, and only this pipeline's own error lambda applies.
 */
fun sendProfileUpdate(reqestMsg: String,context: Context,listener: ResultCallback<BaseResponse<*>>){
    val client = ApiClient()
    client.serviceI.updateUserInfo(reqestMsg)
            .map { responseBody ->
                DefaultResponse().fromResponse(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->listener.onResult(t) }) {
                client.reportRequestError(context)
                listener.onResult(DefaultResponse().withError(client.clientCode,""))
            }
}


/**
 * Takes a ChangePasswordRequest but reaches serviceI.resetPassword through sendPasswordReset.
 * CardApi.changePassword is the entry point that uses it.
 */
fun Context.webUserPasswordReset(request: ChangePasswordRequest,listener: ResultCallback<BaseResponse<*>>){
    Observable.fromCallable { request.buildRequest(this)}
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendPasswordReset(requestMsg,this,listener)}) {
                deliverOnMain(listener, DefaultResponse().withError(ApiClient().clientCode,""))
            }
}
/**
 * Public like sendProfileUpdate. It posts to resetPassword and parses into DefaultResponse.
 */
fun sendPasswordReset(reqestMsg: String,context: Context,listener: ResultCallback<BaseResponse<*>>){
    val client = ApiClient()
    client.serviceI.resetPassword(reqestMsg)
            .map { responseBody ->
                DefaultResponse().fromResponse(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->listener.onResult(t) }) {
                client.reportRequestError(context)
                listener.onResult(DefaultResponse().withError(client.clientCode,""))
            }
}


/**
 * Takes a ResetPasswordRequest and reaches serviceI.retrievePassword. The Context.resetPassword
 * extension at the end forwards here.
 */
fun Context.webUserPasswordRetrieve(request: ResetPasswordRequest,listener: ResultCallback<BaseResponse<*>>){
    Observable.fromCallable { request.buildRequest(this)}
            .subscribeOn(Schedulers.computation())
            .subscribe({ requestMsg -> sendPasswordRetrieve(requestMsg,this,listener)}) {
                deliverOnMain(listener, DefaultResponse().withError(ApiClient().clientCode,""))
            }
}
/**
 * Public. It posts to retrievePassword, with the same parsing and error reporting as
 * sendPasswordReset.
 */
fun sendPasswordRetrieve(reqestMsg: String,context: Context,listener: ResultCallback<BaseResponse<*>>){
    val client = ApiClient()
    client.serviceI.retrievePassword(reqestMsg)
            .map { responseBody ->
                DefaultResponse().fromResponse(context,client.convertBodyToString(responseBody))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->listener.onResult(t) }) {
                client.reportRequestError(context)
                listener.onResult(DefaultResponse().withError(client.clientCode,""))
            }
}

/**
 * The account calls under the names the screens use.
 */
object CardApi {
    /**
     * The listener is declared ResultCallback<in BankCardListResponse>, which is not a
     * ResultCallback<BankCardListResponse>. The lambda adapts it by forwarding each result, so
     * callers may pass a callback for a supertype.
     */
    fun queryBankCards(ctx: Context, listener: ResultCallback<in BankCardListResponse>) = ctx.webUserBankCardQuery { listener.onResult(it) }
    fun addBankCard(ctx: Context, request: BankCardRequest, listener: ResultCallback<CardStatusResponse>) = ctx.webUserBankCardAdd(request, listener)
    fun updateBankCard(ctx: Context, request: BankCardRequest, listener: ResultCallback<CardStatusResponse>) = ctx.webUserBankCardUpdate(request, listener)
    /**
     * CardIdRequest(cardId) is built on the caller's thread before the pipeline starts, so an
     * exception from it reaches the caller rather than the listener. The lambda bridges the
     * in-projected listener as in queryBankCards.
     */
    fun deleteBankCard(ctx: Context, cardId: String, listener: ResultCallback<in BaseResponse<*>>) = ctx.webUserBankCardDelete(CardIdRequest(cardId)) { listener.onResult(it) }
    fun queryAddressList(ctx: Context, listener: ResultCallback<AddressListResponse>) = ctx.webUserAddressQuery(listener)
    fun addShippingAddress(ctx: Context, request: AddressRequest, listener: ResultCallback<ShippingInfosRequest>) = ctx.webUserAddressAdd(request, listener)
    fun updateShippingAddress(ctx: Context, request: AddressRequest, listener: ResultCallback<ShippingInfosRequest>) = ctx.webUserAddressUpdate(request, listener)
    fun deleteAddress(ctx: Context, request: DeleteAddressRequest, listener: ResultCallback<BaseResponse<*>>) = ctx.webUserAddressDelete(request, listener)
    fun queryCoupons(ctx: Context, request: ExpiredRequest, listener: ResultCallback<CouponsRequest>) = ctx.webQueryCoupons(request, listener)
    /**
     * Identical to queryCoupons: same request type, same function, same endpoint.
     */
    fun requestCoupons(ctx: Context, request: ExpiredRequest, listener: ResultCallback<CouponsRequest>) = ctx.webQueryCoupons(request, listener)
    /**
     * A third name for webQueryCoupons with no behavioural difference.
     */
    fun campaign_expired(ctx: Context, request: ExpiredRequest, listener: ResultCallback<CouponsRequest>) = ctx.webQueryCoupons(request, listener)
    fun exchangeCoupon(ctx: Context, request: CodeRequest, listener: ResultCallback<CouponRequest>) = ctx.webExchangeCoupon(request, listener)
    fun registerEmail(ctx: Context, request: EmailRegisterRequest, listener: ResultCallback<UserInfoResponse>) = ctx.webUserRegister(request, listener)
    fun loginByEmail(ctx: Context, request: EmailLoginRequest, listener: ResultCallback<UserInfoResponse>) = ctx.webUserEmailLogin(request, listener)
    /**
     * Same call as loginByEmail.
     */
    fun emailLogin(ctx: Context, request: EmailLoginRequest, listener: ResultCallback<UserInfoResponse>) = ctx.webUserEmailLogin(request, listener)
    fun loginByThird(ctx: Context, request: ThirdPartyLoginRequest, listener: ResultCallback<UserInfoResponse>) = ctx.webUserThirdLogin(request, listener)
    /**
     * loginByThird, loginThirdParty and thirdPartyLogin all forward to webUserThirdLogin
     * unchanged.
     */
    fun loginThirdParty(ctx: Context, request: ThirdPartyLoginRequest, listener: ResultCallback<UserInfoResponse>) = ctx.webUserThirdLogin(request, listener)
    fun thirdPartyLogin(ctx: Context, request: ThirdPartyLoginRequest, listener: ResultCallback<UserInfoResponse>) = ctx.webUserThirdLogin(request, listener)
    /**
     * Forwards an invite request to webUserActivie and the activate endpoint.
     */
    fun send(ctx: Context, request: UserInviteRequest, listener: ResultCallback<UserInfoResponse>) = ctx.webUserActivie(request, listener)
    fun uploadFirebaseToken(ctx: Context, request: TokenRequest, listener: ResultCallback<BaseResponse<*>>) = ctx.webUserFirebaseTokenUpdate(request, listener)
    fun updateUserInfo(ctx: Context, request: UserInfoRequest, listener: ResultCallback<BaseResponse<*>>) = ctx.webUserProfileUpdate(request, listener)
    /**
     * The name says change, but the call goes to webUserPasswordReset and serviceI.resetPassword.
     */
    fun changePassword(ctx: Context, request: ChangePasswordRequest, listener: ResultCallback<BaseResponse<*>>) = ctx.webUserPasswordReset(request, listener)
}

/**
 * Declared outside CardApi as a Context extension. Despite its name, it calls
 * serviceI.retrievePassword through webUserPasswordRetrieve, not the resetPassword endpoint used
 * by CardApi.changePassword.
 */
fun Context.resetPassword(request: ResetPasswordRequest, listener: ResultCallback<BaseResponse<*>>) = webUserPasswordRetrieve(request, listener)

/**
 * Hands a result that already exists to a callback on the main thread. The build-step error
 * lambdas run on a computation thread and use it so that listeners are still answered on the main
 * thread. Being internal and generic, it serves every response type in this module, and the
 * compiler makes result match the callback's T.
 */
internal fun <T> deliverOnMain(callback: ResultCallback<T>, result: T) {
    // just emits the prepared value once, and observeOn moves the single onResult to the main
    // thread.
    Observable.just(result)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { r -> callback.onResult(r) }
}
