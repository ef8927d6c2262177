/*
 * Extension helpers that fragments share for content-URI copying, list scrolling behaviour,
 * loading dialogs, error handling, token refresh, toolbar menu badges and input checks. Most UI
 * helpers first call yContextNull and return null or do nothing when the fragment has no context
 * or is not attached, so their callers must accept a null result. The dialogs built by
 * showProgressDialog and showTranslatedProgress are kept in BaseFragment.stateView, and
 * dismissProgress closes the dialog held there. The other progress dialogs are returned only to
 * the caller. The top-level functions at the end forward to the extensions with the fragment
 * passed first, each under its own JVM name.
 */
package wellatra.com.kfashiontiy.extra

import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.ixlenor.falibrary.anim.MoAnimator
import com.ixlenor.falibrary.web.ErrorCode
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.fawholesale.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import com.mikepenz.iconics.utils.backgroundColor
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.padding
import com.mikepenz.iconics.utils.roundedCorners
import com.mikepenz.iconics.utils.sizeDp
import app.session.ServiceLocator
import wellatra.com.kfashiontiy.firebase.remoteconfig.TFRemoteConfigUtils
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.LoginHelper
import wellatra.com.kfashiontiy.widgets.edittext.TiyEditText
import wellatra.com.kfashiontiy.widgets.empty.MoEmptyView
import i.a.a.d.badge.BadgeDrawable
import i.a.a.d.dialog.LoadingDialog
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

/**
 * Copies on a new thread from the activity's content resolver into
 * getExternalFilesDir("temp")/fileName, then calls imagePath with the absolute path on that same
 * background thread. If the activity, the stream or the directory is null, nothing is written and
 * the callback is not called.
 */
fun Fragment.copyUriToExternalFilesDir(uri: Uri, fileName: String, imagePath: (String) -> Unit) {
    thread {
        val inputStream = activity?.contentResolver?.openInputStream(uri)
        val tempImage = activity?.getExternalFilesDir("temp")

        if (null != inputStream && null != tempImage) {
            val file = File("$tempImage/$fileName")
            // The canonical-path check rejects a fileName such as "../x" that would resolve
            // outside the temp directory; the stream is closed and the callback is not invoked.
            if (!file.canonicalPath.startsWith(tempImage.canonicalPath + File.separator)) {
                inputStream.close()
                return@thread
            }
            val fileOutputStream = FileOutputStream(file)
            val bufferedInputStream = BufferedInputStream(inputStream)
            val bufferedOutputStream = BufferedOutputStream(fileOutputStream)
            // Copies in 1024-byte chunks and flushes after each one; read returns -1 at end of
            // stream, which ends the loop.
            val count = 1024
            val buffer = ByteArray(count)
            var length = bufferedInputStream.read(buffer)

            while (length > 0) {
                bufferedOutputStream.write(buffer, 0, length)
                bufferedOutputStream.flush()
                length = bufferedInputStream.read(buffer)
            }

            bufferedOutputStream.close()
            fileOutputStream.close()
            bufferedInputStream.close()

            // The path is reported only after all streams are closed, so the file is complete when
            // the callback reads it.
            imagePath("${tempImage.absolutePath}/$fileName")
        }
    }
}

/**
 * A vertical fling faster than 1000 px/s pauses this fragment's Glide requests, and any slower
 * fling resumes them; for example velocityY -1500 has abs 1500 > 1000 and pauses. Returning false
 * leaves RecyclerView's own fling handling in place.
 */
fun Fragment.fastRecyclerView(recyclerView: RecyclerView) {
    recyclerView.setOnFlingListener(object : RecyclerView.OnFlingListener() {
        override fun onFling(velocityX: Int, velocityY: Int): Boolean {
            // With no activity, isDestroyed defaults to true, so Glide.with is never called on a
            // fragment that has lost its activity.
            val isDestroyed = activity?.isDestroyed ?: true
            if (Math.abs(velocityY) > 1000) {
                if (null != activity && !isDestroyed) {
                    Glide.with(this@fastRecyclerView).pauseRequests()
                }
            } else {
                if (null != activity && !isDestroyed) {
                    Glide.with(this@fastRecyclerView).resumeRequests()
                }
            }
            return false
        }
    })
}

fun Fragment.bindFloatButtonWithRecyclerView(
    view: RecyclerView?,
    floatingButton: FloatingActionButton?
) {
    // Acts only when scrolling settles. A first adapter position above 15 shows the button and
    // below 9 hides it, while 9 to 15 leaves it as it was; for example, a button shown at position
    // 20 stays shown after scrolling back to 12.
    view?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.childCount > 0) {
                // Child 0 is the topmost laid-out view, which may be only partly visible.
                val firstVisibleItem = (recyclerView.getChildAt(0).layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
                when {
                    firstVisibleItem > 15 -> {
                        floatingButton?.show()
                    }

                    firstVisibleItem < 9 -> {
                        floatingButton?.hide()
                    }
                }
            }
        }
    })
}

/**
 * Returns the DISPLAY_NAME of the first row, or the current time in milliseconds as a string when
 * the query yields null or no rows; getColumnIndexOrThrow throws if that column is absent.
 */
fun Fragment.getFileNameByUri(uri: Uri): String {
    var fileName = System.currentTimeMillis().toString()
    val cursor = activity?.contentResolver?.query(uri, null, null, null, null)
    cursor?.use {
    if (cursor != null && cursor.count > 0) {
        cursor.moveToFirst()
        val displayName = MediaStore.MediaColumns.DISPLAY_NAME
        val columnIndex = cursor.getColumnIndexOrThrow(displayName)
        fileName = cursor.getString(columnIndex)
        cursor.close()
    }
    }

    return fileName
}

/**
 * Defaults give a dark grey 16dp icon on a transparent background with no padding or corner
 * rounding; the result is null when the fragment is not attached.
 */
fun BaseFragment.createActionIconWithDefaults(
    icon: IIcon,
    color: Int = Color.parseColor("#212121"),
    size: Int = 16,
    background: Int = Color.TRANSPARENT,
    paddingDp: Int = 0,
    roundedCornersDp: Int = 0
): IconicsDrawable? {
    if (yContextNull()) {
        return null
    }

    val drawable = IconicsDrawable(context!!, icon)
    drawable.apply {
        colorInt = color
        sizeDp = size
        backgroundColor = IconicsColor.colorInt(background)
        roundedCorners = IconicsSize.dp(roundedCornersDp)
        padding = IconicsSize.dp(paddingDp)
    }
    return drawable
}

/**
 * Shows and returns an 80x80 dialog that is not stored in stateView, so dismissing it is up to the
 * caller.
 */
fun Fragment.showProgress(cancelable: Boolean = true): LoadingDialog? {
    if (yContextNull()) {
        return null
    }
    val builder = LoadingDialog.Builder(context!!)

    builder.apply {
        setCancelable(cancelable)
        setSize(80f, 80f)
    }
    val progressHUD = builder.build()
    progressHUD.show()
    return progressHUD
}


/**
 * Uses a larger 110x100 size to make room for the label text.
 */
fun Fragment.showProgress(
    cancelable: Boolean,
    label: String
): LoadingDialog? {
    if (yContextNull()) {
        return null
    }
    val builder = LoadingDialog.Builder(context!!)

    builder.apply {
        setCancelable(cancelable)
        setSize(110f, 100f)
        setMessage(label)
    }
    val progressHUD = builder.build()
    progressHUD.show()
    return progressHUD
}

fun BaseFragment.showDefaultProgress(): LoadingDialog? {
    if (yContextNull()) {
        return null
    }
    return showProgressDialog(true)
}

/**
 * Assigning stateView replaces any earlier reference, so after two calls dismissProgress reaches
 * only the latest dialog.
 */
fun BaseFragment.showProgressDialog(cancelable: Boolean = true): LoadingDialog? {
    if (yContextNull()) {
        return null
    }

    val builder = LoadingDialog.Builder(context!!)
    builder.apply {
        setCancelable(cancelable)
        setSize(80f, 80f)
    }
    stateView = builder.build()
    stateView?.show()
    return stateView
}

/**
 * Same as showProgressDialog, except the dialog has a transparent background.
 */
fun BaseFragment.showTranslatedProgress(cancelable: Boolean): LoadingDialog? {
    if (yContextNull()) {
        return null
    }
    val builder = LoadingDialog.Builder(context!!)

    builder.apply {
        setCancelable(cancelable)
        setTransparentBackground(true)
        setSize(80f, 80f)
    }
    stateView = builder.build()
    stateView?.show()
    return stateView
}

/**
 * True when there is no context, the fragment is detached, or it is not added; helpers check this
 * before dereferencing context with !!.
 */
fun Fragment.yContextNull(): Boolean =
    context == null || this.isDetached || !isAdded

/**
 * Applies fixed sizes, fonts and colours to the title, message and action button. It returns the
 * same instance for chaining, and returns null for null input.
 */
fun BaseFragment.styleEmptyView(emptyView: MoEmptyView?): MoEmptyView? {
    if (emptyView == null) {
        return null
    }

    //Title
    emptyView.setTitleTextSize(14)
    emptyView.setTitleLetterSpacing(0.04f)
    emptyView.setTitleTypeface(R.font.font_regular)
    emptyView.setTitleTextColor(getFragmentColor(R.color.y_text_normal))

    //Msg
    emptyView.setMsgTextSize(12)
    emptyView.setMsgTypeface(R.font.font_light)
    emptyView.setMsgLetterSpacing(0.04f)
    emptyView.setMsgTextColor(getFragmentColor(R.color.y_text_desc))

    //Action Button
    emptyView.setActionTextSize(12)
    emptyView.setActionTextColor(Color.WHITE)
    emptyView.setActionTypeface(R.font.font_regular)
    emptyView.setActionBackgroundColor(getFragmentColor(R.color.base_btn_bg))
    emptyView.setActionPadding(48, 10, 48, 10)

    return emptyView
}

/**
 * Does nothing when there is no context or no stored dialog; stateView is not cleared, so a later
 * call dismisses the same dialog again.
 */
fun BaseFragment.dismissProgress() {
    if (context == null || stateView == null) {
        return
    }
    stateView?.dismiss()
}

fun Fragment.checkErrorResponse(response: BaseResponse<*>) {
    // Session errors lead to a translated login prompt. Any other error shows its mapped message
    // and runs the service status check, but only while the fragment is visible.
    if (response.errorCode == ErrorCode.NOT_LOGIN_USER.code ||
        response.errorCode == ErrorCode.USER_SESSION_INVALID.code
    ) {
        val text0 = getString(ErrorCode.USER_SESSION_INVALID.msg)
        val text1 = getString(ErrorCode.NOT_LOGIN_USER.msg)
        val text2 = getStringById(R.string.login_hint_sign_in_btn)

        // The three texts are translated together, and the callback receives a map keyed by the
        // source text. A logged-in user gets the session-invalid text and anyone else the
        // not-logged-in text; a missing translation becomes an empty string.
        TranslationCaches.smallCache.translateList(
            listOf(
                text0,
                text1,
                text2
            )
        ) {
            val msgContent = if (ServiceLocator.getUserManager().isLoggedIn()) {
                it[text0]
            } else {
                it[text1]
            } ?: ""

            val actionTitle = it[text2] ?: ""

            createFragmentDialog(
                "",
                msgContent,
                "",
                actionTitle,
                {
                    // Started for result with UserActivity.firstRequestCode, so the login outcome
                    // comes back to this fragment's onActivityResult.
                    startActivityForResult(
                        UserActivity.createLoginIntent(context),
                        UserActivity.firstRequestCode
                    )
                },
                {
                }
            )?.show()
        }
    } else {
        // Other errors are shown, and the remote service switch is checked, only while the fragment is
        // visible.
        if (isVisible) {
            createFragmentDialog(
                "",
                "${getString(ErrorCode.getErrorMessageByCode(response.errorCode))}",
                "",
                "",
                {
                },
                {
                }
            )?.show()
            TFRemoteConfigUtils.checkServiceStatus(this)
        }
    }
}

/**
 * Sets only colour and size, and returns null when the fragment is not attached.
 */
fun BaseFragment.createIcon(icon: IIcon, size: Int, color: Int): IconicsDrawable? {
    if (yContextNull()) {
        return null
    }
    val drawable = IconicsDrawable(context!!, icon)
    drawable.apply {
        colorInt = color
        sizeDp = size
    }
    return drawable
}

/**
 * Returns true when a login was scheduled, and in that case next runs only after a successful
 * login. For example, with period 3600000 ms, margin 300000 ms and a response 3400000 ms old,
 * 3300000 < 3400000, so a refresh starts if user info exists and no login is in progress.
 */
fun Fragment.isTokenPeriodInvalid(next: () -> Unit): Boolean {
    val currentTime = System.currentTimeMillis()
    val tokenPeriod = ServiceLocator.getTokenCache().getPeriod()
    val duration = currentTime - ServiceLocator.getTokenCache().getResponseTimestamp() // mill seconds
    val refreshMargin = ServiceLocator.getTokenCache().getRefreshMargin()
    val userInfo = ServiceLocator.getUserManager().getUserInfo()

    val shouldRefresh = tokenPeriod - refreshMargin < duration && userInfo != null &&
        /* LoadRegion Special handle */
        !LoginHelper.loginInProgress
    /* EndRegion Special handle */

    if (shouldRefresh || (userInfo != null && userInfo.userToken.isNullOrEmpty())) {
        // An empty user token also triggers login, and that path does not consult loginInProgress.
        try {
            // The login is posted to the main looper so the dialog and login UI run on the main
            // thread; this function returns true before that work runs.
            Handler(Looper.getMainLooper()).post {
                val message = getStringById(R.string.y_automatic_login)

                val progressHUD = showProgress(
                    true,
                    message
                )

                val loginHelper = LoginHelper(activity)
                loginHelper.loginIfNeeded {
                    // The dialog is closed whatever the login outcome, but next runs only when it
                    // reports success.
                    progressHUD?.dismiss()
                    if (it) {
                        next.invoke()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    return false
}

fun BaseFragment.addCartMenuItem(
    menu: Menu?,
    isActionMode: Boolean = false,
    themeColor: Int = 0,
    body: () -> Unit
) {
    if (menu != null) {

        // Menu.FIRST is used for the group, the id and the order.
        val cartMenuItem: MenuItem = menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "Cart")

        val cartMenuView =
            LayoutInflater.from(context).inflate(R.layout.base_menu_cart, null)

        val imageView = cartMenuView.findViewById<ImageView>(R.id.base_menu_cart_image)
        var icon: IconicsDrawable? = null
        // In action mode, themeColor 255 gives the default dark icon on a white rounded 32dp
        // square, and any other value gives a white icon on translucent black. Outside action
        // mode, the icon is small and uses the toolbar title colour.
        if (isActionMode) {
            if (themeColor == 255) {
                icon = createActionIconWithDefaults(
                    Ionicons.Icon.ion_bag,
                    size = 32,
                    background = getFragmentColor(R.color.y_white),
                    paddingDp = 8,
                    roundedCornersDp = 16
                )
                imageView.setImageDrawable(icon)
            } else {
                icon = createActionIconWithDefaults(
                    Ionicons.Icon.ion_bag,
                    color = getFragmentColor(R.color.y_white),
                    size = 32,
                    background = getFragmentColor(R.color.y_translucent_black),
                    paddingDp = 8,
                    roundedCornersDp = 16
                )
                imageView.setImageDrawable(icon)
            }
        } else {
            icon = createActionIconWithDefaults(
                Ionicons.Icon.ion_bag,
                color = getFragmentColor(R.color.base_toolbar_title)
            )
        }
        val cartNum = ServiceLocator.getServiceI().getCartCount()

        // This repeat assignment is what sets the icon on the non-action-mode branch.
        imageView.setImageDrawable(icon)

        val badgeView = cartMenuView.findViewById<TextView>(R.id.base_menu_cart_badge)
        // The badge is visible only for a logged-in user with a count above zero. A count of 150
        // shows "99+" at 6f, and 42 shows "42" at 9f.
        val visibility = ServiceLocator.getUserManager().isLoggedIn() && cartNum > 0
        badgeView.visibility = if (visibility) View.VISIBLE else View.GONE
        if (cartNum > 99) {
            badgeView.text = "99+"
            badgeView.textSize = 6f
        } else {
            badgeView.text = "$cartNum"
            badgeView.textSize = 9f
        }

        cartMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        cartMenuItem.actionView = cartMenuView // set custom menu item view

        // The click goes through setOnClickAvoidRepeat, which wraps the body callback.
        cartMenuItem.actionView.setOnClickAvoidRepeat {
            body()
        }
    }
}

/**
 * Puts the support icon, with a badge, on the toolbar navigation slot.
 */
fun BaseFragment.setupNavigationMenu(
    toolbar: Toolbar?,
    goneBadgeWithEmpty: Boolean,
    body: () -> Unit
) {
    if (context == null) {
        return
    }

    if (toolbar != null) {
        var chatNum = 0
        var orderNum = 0
        context?.let {
            chatNum = it.getChatMsgNum()
            orderNum = it.getOrderMsgNum()
        }

        // Only the chat count decides removal. With goneBadgeWithEmpty true, chat 0 and order 3,
        // the icon is removed; with it false, the same counts show an "N" badge.
        if (goneBadgeWithEmpty && 0 == chatNum) {
            toolbar.navigationIcon = null
            return
        }

        val drawable = context!!.resources.getDrawable(R.mipmap.base_kefu, null)

        val badgeDrawable = BadgeDrawable.Builder(requireContext()).apply {
            setIcon(drawable)
            setBackgroundColor(R.color.base_badge_bgcolor)
            setBadgeSize(dpToPx(16f).toFloat())
            setGravity(Gravity.TOP or Gravity.END)
            setTextColor(R.color.base_badge_text_color)
            setOffset(0f)
            setHasBorder(true)
            setMaxCount(10)
        }.build()

        val shouldShow = chatNum > 0 || orderNum > 0
        // The badge shows the letter "N" rather than a number when there are chat or order
        // messages, and an empty text otherwise.
        val badgeTextValue = if (shouldShow) "N" else ""
        val navigationIcon = badgeDrawable.createBadgeDrawable(badgeTextValue)

        toolbar.navigationIcon = navigationIcon

        // With goneBadgeWithEmpty set, a click clears the icon before running body.
        toolbar.setNavigationOnClickListener {
            if (goneBadgeWithEmpty) {
                toolbar.navigationIcon = null
            }
            body()
        }
    }
}

fun BaseFragment.applyRefreshColors(refreshLayout: SwipeRefreshLayout): SwipeRefreshLayout {
    // Sets the spinner to the primary colour and returns the same layout for chaining.
    refreshLayout.setColorSchemeColors(getFragmentColor(R.color.colorPrimary))
    return refreshLayout
}

fun Fragment.getStringById(StringId: Int): String {
    return resources.getString(StringId)
}

fun Fragment.getFormattedString(StringId: Int, vararg param: Any): String {
    val value = resources.getString(StringId)

    // String.format uses the default locale, and the arguments must match the resource's format
    // specifiers.
    return String.format(value, *param)
}

/**
 * Every field is checked with no early exit, so all invalid fields are invalidated and bounce
 * together. It returns false if any field fails, and true without animating when no fields are
 * passed.
 */
fun Fragment.validateEditTexts(vararg ets: TiyEditText): Boolean {
    if (ets.isEmpty()) return true

    var isPassed = true
    val passedViews: MutableList<View> = mutableListOf()
    ets.forEach {
        if (!it.checkInput()) {
            it.invalidate()
            passedViews.add(it)
            isPassed = false
        }
    }
    val animator = MoAnimator.with(context, passedViews)
    animator.bounce()
    animator.start()
    return isPassed
}

/*
 * The same helpers in the call shape that passes the fragment first, e.g. getStringById(this, id).
 */
@JvmName("getStringByIdOf")
fun getStringById(fragment: Fragment, StringId: Int): String = fragment.getStringById(StringId)

@JvmName("getFormattedStringOf")
fun getFormattedString(fragment: Fragment, StringId: Int, vararg param: Any): String =
    fragment.getFormattedString(StringId, *param)

@JvmName("checkErrorResponseOf")
fun checkErrorResponse(fragment: Fragment, response: BaseResponse<*>) = fragment.checkErrorResponse(response)

/**
 * Passes through the extension's result, so the caller can tell whether a login was scheduled.
 */
@JvmName("isTokenPeriodInvalidOf")
fun isTokenPeriodInvalid(fragment: Fragment, next: () -> Unit): Boolean = fragment.isTokenPeriodInvalid(next)

/**
 * Wraps only the one-argument showProgress; the labelled variant has no wrapper here.
 */
@JvmName("showProgressOf")
fun showProgress(fragment: Fragment, cancelable: Boolean): LoadingDialog? = fragment.showProgress(cancelable)

@JvmName("showDefaultProgressOf")
fun showDefaultProgress(fragment: BaseFragment): LoadingDialog? = fragment.showDefaultProgress()

@JvmName("dismissProgressOf")
fun dismissProgress(fragment: BaseFragment) = fragment.dismissProgress()

@JvmName("styleEmptyViewOf")
fun styleEmptyView(fragment: BaseFragment, emptyView: MoEmptyView?): MoEmptyView? = fragment.styleEmptyView(emptyView)

@JvmName("validateEditTextsOf")
fun validateEditTexts(fragment: Fragment, vararg ets: TiyEditText): Boolean = fragment.validateEditTexts(*ets)

@JvmName("bindFloatButtonWithRecyclerViewOf")
fun bindFloatButtonWithRecyclerView(fragment: Fragment, view: RecyclerView?, floatingButton: FloatingActionButton?) =
    fragment.bindFloatButtonWithRecyclerView(view, floatingButton)

@JvmName("setupNavigationMenuOf")
fun setupNavigationMenu(fragment: BaseFragment, toolbar: Toolbar?, goneBadgeWithEmpty: Boolean, body: () -> Unit) =
    fragment.setupNavigationMenu(toolbar, goneBadgeWithEmpty, body)
