/*
 * Binds a mixed chat message list to a RecyclerView through MultiTypeAdapter, where each inner
 * delegate claims items by their read, isSelf, type and state flags and fills its own layout. Taps
 * on bubbles call hideSoftInput, start other screens (activities, browser, shop, coupons, stands)
 * or open a zoom dialog on the host fragment's fragment manager. Rows with a send state show a
 * resend icon or a progress bar, and a resend tap hands the item to reSendListener. The list
 * methods at the end change datas and then issue the matching notify call. They match messages by
 * their text field, so a message can be found again after its id changes.
 */
package wellatra.com.kfashiontiy.moudles.chat

import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.MultiTypeAdapter
import app.common.core.widget.recycler.adapter.base.ItemDelegate
import app.common.core.widget.recycler.adapter.base.ViewHolder
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixlenor.falibrary.entry.KActivity
import com.ixlenor.falibrary.entry.chat.ChatItem
import com.ixlenor.falibrary.entry.stand.KStandItem
import com.ixlenor.falibrary.utils.DateUtils
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons

import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.formatString
import wellatra.com.kfashiontiy.extra.getStringOrEmpty
import wellatra.com.kfashiontiy.extra.setActivityInfo
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.showDialogSafely
import wellatra.com.kfashiontiy.moudles.activity.ActivitiesActivity
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopDetailFragment
import wellatra.com.kfashiontiy.moudles.shop.detail.ZoomScanDialogFragment
import wellatra.com.kfashiontiy.moudles.stand.StandRouter
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.ProductImageUrls
import app.session.AppKeys
import app.session.StoreHolder

import java.util.Locale

/**
 * Every message row is drawn by one of the delegates registered below, and each delegate's isForViewType
 * decides which items it accepts. hideSoftInput runs when a bubble is tapped. reSendListener
 * receives the failed item together with the resend view that was tapped.
 */
class ChatAdapter(private val fragment: BaseFragment, private var context: Context?, datas: MutableList<ChatItem>, val reSendListener: (item : ChatItem, imageView: ResendImageView) -> Unit, val hideSoftInput: () -> Unit) : MultiTypeAdapter<ChatItem>(context, datas) {

    /**
     * Each delegate pairs a layout with an isForViewType test. Every item with read set goes to
     * HintDelegate whatever its sender or type. Among unread items, non-self rows reach only
     * UserTextDelegate and UserImageDelegate, which check for Text and Image, while isSelf rows go
     * to the remaining delegates.
     */
    init {
        addDelegate(ReceivedTextDelegate(context))
        addDelegate(ReceivedImageDelegate(context))
        addDelegate(UserTextDelegate(context))
        addDelegate(UserImageDelegate(context))
        addDelegate(ActivityH5Delegate(context))
        addDelegate(ActivityProductDelegate(context))
        addDelegate(ProductDelegate2(context))
        addDelegate(CouponDelegate(context))
        addDelegate(HintDelegate(context))
        addDelegate(LinkDelegate(context))
        addDelegate(RetractDelegate(context))
        addDelegate(OrderDelegate(context))
        addDelegate(StandDelegate(context))
        addDelegate(UnsupportedDelegate(context))
    }

    /**
     * Claims unread isSelf Text items that are not retracted. It shows item.imageUrl as the bubble
     * text with displayTime below, and tapping the bubble only hides the keyboard.
     */
    inner class ReceivedTextDelegate(context: Context?) : ItemDelegate<ChatItem> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.f_chat_item_message_tiy
        }

        override fun isForViewType(item: ChatItem, position: Int): Boolean {
            return !item.read && item.isSelf  && item.type == ChatItem.ChatType.Text && item.state != ChatItem.State.Retract
        }

        override fun convert(holder: ViewHolder, item: ChatItem, position: Int) {
            holder.setText(R.id.chat_message_text, item.imageUrl)
            holder.setText(R.id.chat_message_img_time, item.displayTime)
            holder.setOnClickListener(R.id.chat_message_ly, object : View.OnClickListener {
                override fun onClick(v: View) {
                    hideSoftInput()
                }
            })
        }
    }

    inner class ReceivedImageDelegate(private val context: Context?) : ItemDelegate<ChatItem> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.f_chat_item_image_tiy
        }

        override fun isForViewType(item: ChatItem, position: Int): Boolean {
            return !item.read && item.isSelf && item.type == ChatItem.ChatType.Image && item.state != ChatItem.State.Retract
        }

        override fun convert(holder: ViewHolder, item: ChatItem, position: Int) {
            // The load runs only while the context is a live Activity. The cast means a
            // non-Activity context would throw here, and a null or finishing one skips the load.
            if (context != null && (context as Activity?)?.isFinishing == false) {
                ImageLoader.with((context as Activity).applicationContext)
                    .load(Uri.parse(item.imageUrl))
                    .placeholder(R.mipmap.base_default_100)
                    .skipMemoryCache(true)
                    .into(holder.getView<ImageView>(R.id.chat_message_img))
            }

            holder.setOnClickListener(R.id.chat_message_img, object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Passing true makes skipToZoomScan also put item.imageUri into the dialog
                    // arguments.
                    skipToZoomScan(item, true)
                }
            })
            holder.setText(R.id.chat_message_img_time, item.displayTime)
            holder.setOnClickListener(R.id.chat_image_tiy_ly, object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    hideSoftInput()
                }
            })
        }
    }

    /**
     * Claims unread non-self Text items; unlike the isSelf delegates, its test does not exclude
     * retracted items.
     */
    inner class UserTextDelegate(context: Context?) : ItemDelegate<ChatItem> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.f_chat_item_message_user
        }

        override fun isForViewType(item: ChatItem, position: Int): Boolean {
            return !item.read  && !item.isSelf && item.type == ChatItem.ChatType.Text
        }

        override fun convert(holder: ViewHolder, item: ChatItem, position: Int) {
            val messageState = holder.getView<ResendImageView>(R.id.chat_message_resend)
            val messageProgress = holder.getView<ProgressBar>(R.id.chat_message_progress)
            // Rows are recycled, so every branch sets both the resend icon and the progress bar.
            // On failure the icon is shown and the progress hidden; while Sending, progress is
            // shown and the icon hidden; in any other state both are hidden. A resend tap hides
            // the icon, shows progress and passes the item plus the icon to reSendListener, so the
            // caller holds the view it may need to update.
            if (item.sendState == ChatItem.SendState.SendFailed) {
                messageState.visibility = View.VISIBLE
                messageState.setOnClickAvoidRepeat {
                    messageState.hide()
                    messageProgress.visibility = View.VISIBLE
                    reSendListener.invoke(item, messageState)
                }
                messageProgress.visibility = View.GONE
            } else if (item.sendState === ChatItem.SendState.Sending) {
                messageProgress.visibility = View.VISIBLE
                messageState.hide()
            } else {
                messageState.hide()
                messageProgress.visibility = View.GONE
            }
            holder.setText(R.id.chat_message_text, item.imageUrl)
            holder.setText(R.id.chat_message_img_time, item.displayTime)
            holder.setOnClickListener(R.id.chat_message_user_ly, object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    hideSoftInput()
                }
            })
        }
    }

    inner class UserImageDelegate(private val context: Context?) : ItemDelegate<ChatItem> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.f_chat_item_image_user
        }

        override fun isForViewType(item: ChatItem, position: Int): Boolean {
            return !item.read && !item.isSelf && item.type == ChatItem.ChatType.Image
        }

        override fun convert(holder: ViewHolder, item: ChatItem, position: Int) {
            val messageState = holder.getView<ResendImageView>(R.id.chat_message_img_resend)
            val messageProgress = holder.getView<ProgressBar>(R.id.chat_message_img_progress)
            val chatImg = holder.getView<ImageView>(R.id.chat_message_img)
            // The placeholder is set first because the load below can be skipped, on an empty
            // imageUrl or without a live Activity. A recycled view would otherwise still show the
            // image of the row it was bound to before.
            chatImg.setImageResource(R.mipmap.base_default_100)
            if (item.sendState == ChatItem.SendState.SendFailed) {
                messageState.visibility = View.VISIBLE
                messageState.setOnClickAvoidRepeat {
                    messageState.hide()
                    messageProgress.visibility = View.VISIBLE
                    reSendListener.invoke(item, messageState)
                }
                messageProgress.visibility = View.GONE
            } else if (item.sendState === ChatItem.SendState.Sending) {
                messageProgress.visibility = View.VISIBLE
                messageState.hide()
            } else {
                messageState.hide()
                messageProgress.visibility = View.GONE
            }
            if (context != null && (context as Activity?)?.isFinishing == false) {
                val logText = "item.imageUrl " + item.imageUrl
                // An empty imageUrl leaves the placeholder set above.
                if (item.imageUrl.isNotEmpty()) {
                    ImageLoader.with((context as Activity).applicationContext)
                        .load(item.imageUrl)
                        .skipMemoryCache(true)
                        .placeholder(R.mipmap.base_default_100)
                        .into(chatImg)
                }
            }

            holder.setOnClickListener(R.id.chat_message_img, object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Called without the flag, so only the DetailImg list goes into the dialog
                    // arguments, with no separate chatImageUri entry.
                    skipToZoomScan(item)
                }
            })
            holder.setText(R.id.chat_message_img_time, item.displayTime)
            holder.setOnClickListener(R.id.chat_image_user_ly, object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    hideSoftInput()
                }
            })
        }
    }

    inner class HintDelegate(context: Context?) : ItemDelegate<ChatItem> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.f_chat_item_hint_message
        }

        /**
         * Takes every read item regardless of isSelf, type or state, and shows its imageUrl as the
         * hint text.
         */
        override fun isForViewType(item: ChatItem, position: Int): Boolean {
            return item.read
        }

        override fun convert(holder: ViewHolder, item: ChatItem, position: Int) {
            holder.setText(R.id.chat_hint_message_text, item.imageUrl)
        }
    }

    inner class ActivityProductDelegate(val context: Context?) : ItemDelegate<ChatItem> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.f_chat_item_activity_product_tiy
        }

        /**
         * Needs activity type Product; ActivityH5Delegate takes the H5 type, so the two split
         * Activity items between them.
         */
        override fun isForViewType(item: ChatItem, position: Int): Boolean {
            return !item.read && item.isSelf && item.type == ChatItem.ChatType.Activity && item.activity?.activityType == ChatItem.ChatActivity.ActivityType.Product && item.state != ChatItem.State.Retract
        }

        @SuppressLint("ResourceAsColor")
        override fun convert(holder: ViewHolder, item: ChatItem?, position: Int) {
            val titleTV = holder.getView<TextView>(R.id.chat_activity_title)
            val productRV = holder.getView<RecyclerView>(R.id.chat_activity_product)
            // The title is the activity url uppercased in the default locale; a null item or
            // activity sets null text.
            val title = item?.activity?.url?.uppercase(Locale.getDefault())
            titleTV.text = title

            if (item != null && !item.activity?.imageUrls.isNullOrEmpty()) {

                // at most five columns
                val spanSize = if ((item.activity?.imageUrls?.size ?: 0) > 5) 5 else item.activity?.imageUrls?.size ?: 0
                productRV.layoutManager = GridLayoutManager(context, spanSize, GridLayoutManager.VERTICAL, false)
                // A new inner adapter and a new layout manager are built on every bind, each over
                // the activity's imageUrls list.
                val adapter = object : CommonAdapter<String>(context, R.layout.f_chat_item_activity_product_item, item.activity?.imageUrls) {
                    override fun convert(holder: ViewHolder, url: String, position: Int) {
                        if (context != null && (context as Activity?)?.isFinishing == false) {
                            ImageLoader.with((context as Activity).applicationContext)
                                .load(url)
                                .placeholder(R.mipmap.base_default_100)
                                .into(holder.getView<ImageView>(R.id.product_detail_img))
                        }

                        holder.setOnClickListener(R.id.product_detail_img, object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // Tapping a thumbnail does the same as tapping the row. It
                                // converts the chat activity with KActivity().chatActivityConvert,
                                // stores the result through setActivityInfo, then starts
                                // ActivitiesActivity.
                                context?.setActivityInfo(KActivity().chatActivityConvert(item.activity))
                                context?.startActivity(ActivitiesActivity.newIntent(context))
                            }
                        })
                    }
                }
                productRV.adapter = adapter
                holder.setOnClickListener(R.id.chat_activity_product_ly, object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        context?.setActivityInfo(KActivity().chatActivityConvert(item.activity))
                        context?.startActivity(ActivitiesActivity.newIntent(context))
                    }
                })
                // With no image urls only the title is bound; the grid, the click handler and the
                // time are not set.
                holder.setText(R.id.chat_message_img_time, item.displayTime)
            }
        }
    }

    inner class ActivityH5Delegate(val context: Context?) : ItemDelegate<ChatItem> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.f_chat_item_activity_h5_tiy
        }

        override fun isForViewType(item: ChatItem, position: Int): Boolean {
            return !item.read && item.isSelf && item.type == ChatItem.ChatType.Activity && item.activity?.activityType == ChatItem.ChatActivity.ActivityType.H5 && item.state != ChatItem.State.Retract
        }

        override fun convert(holder: ViewHolder, item: ChatItem, position: Int) {
            val h5ImageView = holder.getView<ImageView>(R.id.chat_activity_h5_tag)
            // The globe icon is drawn at size 14 in the y_text_desc colour beside the link text.
            h5ImageView.setImageDrawable(context.createIcon(Ionicons.Icon.ion_android_globe, 14, R.color.y_text_desc))
            holder.setText(R.id.chat_activity_url, item.activity?.description)
            val chatActivityUrl = holder.getView<TextView>(R.id.chat_activity_url)
            // Assigning paint.flags replaces the whole flag set with just the underline flag.
            chatActivityUrl.paint.flags = Paint.UNDERLINE_TEXT_FLAG
            holder.setOnClickListener(R.id.chat_activity_h5_item_ly, object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Opens BrowserActivity with the activity url and its description, the same
                    // description that is shown as the link text.
                    context?.startActivity(BrowserActivity.newIntent(context, item.activity?.url, item.activity?.description))
                }
            })
            holder.setText(R.id.chat_message_img_time, item.displayTime)
        }
    }

    inner class LinkDelegate(val context: Context?) : ItemDelegate<ChatItem> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.f_chat_item_h5_tiy
        }

        override fun isForViewType(item: ChatItem, position: Int): Boolean {
            // Claims unread isSelf Link items that are not retracted; the link text and the
            // browser target both come from item.imageUrl.
            return !item.read && item.isSelf && item.type == ChatItem.ChatType.Link  && item.state != ChatItem.State.Retract
        }

        override fun convert(holder: ViewHolder, item: ChatItem, position: Int) {
            val h5ImageView = holder.getView<ImageView>(R.id.chat_h5_tag)
            h5ImageView.setImageDrawable(context.createIcon(Ionicons.Icon.ion_android_globe, 14, R.color.y_text_desc))
            holder.setText(R.id.chat_h5_url, item.imageUrl)
            val chatActivityUrl = holder.getView<TextView>(R.id.chat_h5_url)
            chatActivityUrl.paint.flags = Paint.UNDERLINE_TEXT_FLAG
            val chatH5Url = holder.getView<TextView>(R.id.chat_h5_url)
            // The flags assignment above replaced every paint flag with the underline flag, which
            // cleared anti-aliasing; this turns anti-aliasing back on. chatH5Url and
            // chatActivityUrl are the same view.
            chatH5Url.paint.isAntiAlias = true
            holder.setOnClickListener(R.id.chat_h5_item_ly, object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Passes an empty string as the first browser argument and item.imageUrl as
                    // the second.
                    context?.startActivity(BrowserActivity.newIntent(context, "", item.imageUrl))
                }
            })
            holder.setText(R.id.chat_message_img_time, item.displayTime)
        }
    }

    inner class ProductDelegate2(val context: Context?) : ItemDelegate<ChatItem> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.f_chat_item_product_tiy
        }

        override fun isForViewType(item: ChatItem, position: Int): Boolean {
            return !item.read && item.isSelf && item.type == ChatItem.ChatType.Product && item.state != ChatItem.State.Retract
        }

        override fun convert(holder: ViewHolder, item: ChatItem, position: Int) {
            // Nothing is bound when product is null.
            if (item.product != null) {
                if (context != null && (context as Activity?)?.isFinishing == false) {
                    // The thumbnail url comes from ProductImageUrls.getThumbnailUrl on the nested
                    // product; a null nested product passes null to load.
                    ImageLoader.with((context as Activity).applicationContext)
                        .load(item.product?.product?.let { ProductImageUrls.getThumbnailUrl(it) })
                        .placeholder(R.mipmap.base_default_100)
                        .into(holder.getView<ImageView>(R.id.chat_product_detail_img))
                }
                // Labels are filled from product fields as wired here: the SKU line from price,
                // the price view from subtitle, the size view from url and the name view from
                // image.
                holder.setText(R.id.chat_product_code, "SKU : ${item.product?.price}")
                holder.setText(R.id.chat_product_price, item.product?.subtitle)
                holder.setText(R.id.chat_product_size, item.product?.url)
                holder.setText(R.id.chat_product_name, item.product?.image)
                holder.setOnClickListener(R.id.chat_product_ly, object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        item.product?.let {
                            // The shop screen is opened from the product's name, with an empty
                            // second argument and false as the third.
                            val productParam = ShopDetailFragment.ProductDeitailParam(it.name, "", false)
                            context?.startActivity(ShopActivity.createIntent(context, productParam))
                        }
                    }
                })
                holder.setText(R.id.chat_message_img_time, item.displayTime)
            }
        }
    }

    inner class CouponDelegate(val context: Context?) : ItemDelegate<ChatItem> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.f_chat_item_coupon_tiy
        }

        override fun isForViewType(item: ChatItem, position: Int): Boolean {
            return !item.read && item.isSelf && item.type == ChatItem.ChatType.Coupon && item.state != ChatItem.State.Retract
        }

        override fun convert(holder: ViewHolder, item: ChatItem, position: Int) {
            if (item.coupon != null) {
                holder.setText(R.id.chat_coupon_title, item.coupon?.amountTitle)
                item.coupon?.let {
                    // The min amount is prefixed with US$, so minAmount 50 becomes "US$50" inside
                    // coupon_desc. If formatString returns null, the description view is not set.
                    // The text goes through TranslationCaches.smallCache.translateView rather than
                    // setText.
                    context.formatString(R.string.coupon_desc, "US$" + it.minAmount)?.apply {
                        TranslationCaches.smallCache.translateView(holder.getView<TextView>(R.id.chat_coupon_desc), this)
                    }
                }
                // A null timestamp falls back to 0 before formatting with "MMM d, yyyy HH:mm".
                val expiredStr = DateUtils.format(item.coupon?.expiredTimeStamp ?: 0, "MMM d, yyyy HH:mm")
                // Expired coupons use the coupon_expire format with the date. Others get
                // coupon_item_will_expired_on, a space, then the date.
                val showExpiredStr = if (item.coupon?.isExpired() == true) {
                    context.formatString(R.string.coupon_expire, expiredStr)
                } else {
                    "${context.getStringOrEmpty(R.string.coupon_item_will_expired_on)} $expiredStr"
                }
                TranslationCaches.smallCache.translateView(holder.getView<TextView>(R.id.chat_coupon_expire), showExpiredStr)
                holder.setOnClickListener(R.id.chat_coupon_item_ly, object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Tapping opens UserActivity on the US_COUPONS page.
                        context?.startActivity(UserActivity.createIntent(context, USetting.US_COUPONS))
                    }
                })
                holder.setText(R.id.chat_message_img_time, item.displayTime)
            }
        }
    }

    inner class RetractDelegate(context: Context?) : ItemDelegate<ChatItem> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.f_chat_item_retract_tiy
        }

        override fun isForViewType(item: ChatItem, position: Int): Boolean {
            // Claims isSelf retracted items of any type and binds nothing, so the row shows only
            // the layout's own static content.
            return !item.read && item.isSelf  && item.state === ChatItem.State.Retract
        }

        override fun convert(holder: ViewHolder, item: ChatItem, position: Int) {

        }
    }

    inner class OrderDelegate(context: Context?) : ItemDelegate<ChatItem> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.f_chat_item_order_msg_tiy
        }

        override fun isForViewType(item: ChatItem, position: Int): Boolean {
            // Claims unread isSelf ORDER items without checking state.
            return !item.read && item.isSelf  && item.type == ChatItem.ChatType.ORDER
        }

        override fun convert(holder: ViewHolder, item: ChatItem, position: Int) {
            val msgTitle = holder.getView<TextView>(R.id.f_chat_item_order_msg_title)
            val order = holder.getView<TextView>(R.id.f_chat_item_order_id)
            val statusDes = holder.getView<TextView>(R.id.f_chat_item_order_state_des)
            val status = holder.getView<TextView>(R.id.f_chat_item_order_state)

            // The title comes from extra.url and is set only when that url is non-null.
            item.extra?.url?.let { TranslationCaches.smallCache.translateView(msgTitle, it) }
            // String templates print a null title as "null", so a missing extra gives "Order # :
            // null", while title "A12" gives "Order # : A12".
            TranslationCaches.smallCache.translateView(order, "Order # : ${item.extra?.title}")
            TranslationCaches.smallCache.translateView(statusDes, "The status changes to")
            // The status value is set directly without translation, after the translated label.
            // For example, a summary of Shipped reads "The status changes to" followed by " :
            // Shipped" across the two views.
            status.text = " : ${item.extra?.summary}"

            holder.setText(R.id.chat_message_img_time, item.displayTime)
        }
    }

    inner class StandDelegate(val context: Context?) : ItemDelegate<ChatItem> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.f_chat_item_stand
        }

        override fun isForViewType(item: ChatItem, position: Int): Boolean {
            return !item.read && item.isSelf && item.type == ChatItem.ChatType.STAND
        }

        override fun convert(holder: ViewHolder, item: ChatItem, position: Int) {
            val h5_layout = holder.getView<LinearLayout>(R.id.chat_stand_h5_layout)
            val stand_layout = holder.getView<LinearLayout>(R.id.chat_stand_standtype_layout)
            val stand_img = holder.getView<AppCompatImageView>(R.id.chat_stand_img)
            val name = holder.getView<TextView>(R.id.chat_stand_title)
            val amount = holder.getView<TextView>(R.id.chat_stand_subtitle)
            // TextUtils.isEmpty is true for null, so a missing order or statusText shows the link
            // layout, and any other value shows the stand layout. Each branch sets both layouts'
            // visibility because the row may be recycled.
            if (TextUtils.isEmpty(item.order?.statusText)) {
                h5_layout.visibility = View.VISIBLE
                stand_layout.visibility = View.GONE
                val h5ImageView = holder.getView<ImageView>(R.id.chat_stand_h5_tag)
                h5ImageView.setImageDrawable(context.createIcon(Ionicons.Icon.ion_android_globe, 14, R.color.y_text_desc))
                // In the link layout, amountText is the underlined text and shopName the title; a
                // null shopName leaves the title untouched.
                holder.setText(R.id.chat_stand_h5_url, item.order?.amountText)
                item.order?.apply {
                    shopName?.let {
                        holder.setText(R.id.chat_stand_h5_title, it)
                    }
                }
                val chatStandH5Url = holder.getView<TextView>(R.id.chat_stand_h5_url)
                chatStandH5Url.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                // This is the same view as chatStandH5Url; it re-enables the anti-aliasing that
                // the flags assignment cleared.
                val chatH5Url = holder.getView<TextView>(R.id.chat_stand_h5_url)
                chatH5Url.paint.isAntiAlias = true

            } else {
                h5_layout.visibility = View.GONE
                stand_layout.visibility = View.VISIBLE
                item.order?.apply {
                    shopName?.let {
                        TranslationCaches.smallCache.translateView(name, it)
                    }
                }

                // This loads from context.applicationContext without an Activity cast, so any
                // non-null context works. The image url comes from order.title.
                if (context != null) {
                    ImageLoader.with(context.applicationContext)
                        .load(item.order?.title)
                        .placeholder(R.mipmap.base_default_100)
                        .skipMemoryCache(true)
                        .into(stand_img)
                }
                // In the stand layout, statusText is translated into the subtitle view, while
                // shopName went to the title above.
                item.order?.apply {
                    statusText?.let {
                        TranslationCaches.smallCache.translateView(amount, it)
                    }
                }
            }

            holder.setText(R.id.chat_message_img_time, item.displayTime)
            // Both layouts share this click handler. Inside it, item is shadowed by the order.
            // Status 1 launches StandRouter with TYPE_HTML and any other status with
            // TYPE_STAND_HOUSE, both passing orderNo and amountText. Nothing happens when context
            // or order is null.
            holder.setOnClickListener(R.id.chat_stand_ly, object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    context?.let {
                        item.order?.let { item ->
                            if (item.status == 1) {
                                StandRouter.launch(it, KStandItem.Type.TYPE_HTML, item.orderNo, item.amountText)
                            } else {
                                StandRouter.launch(it, KStandItem.Type.TYPE_STAND_HOUSE, item.orderNo, item.amountText)
                            }
                        }
                    }
                }
            })
        }
    }

    inner class UnsupportedDelegate(context: Context?) : ItemDelegate<ChatItem> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.f_chat_item_unsupport
        }

        override fun isForViewType(item: ChatItem, position: Int): Boolean {
            // Claims unread isSelf UnSupportType items and binds nothing.
            return !item.read && item.isSelf && item.type == ChatItem.ChatType.UnSupportType
        }

        override fun convert(holder: ViewHolder, item: ChatItem, position: Int) {

        }
    }

    // Adds only items whose id is not in the list yet; returns how many were added.
    private fun insertNewItems(list: MutableList<ChatItem>, isHistory: Boolean = false): Int {
        var count = 0
        // History batches are reversed in place, which also reverses the caller's list, and each
        // item is then inserted at index 0. The net effect keeps the batch's order above the
        // existing rows. For example, existing [x] with history [a, b, c] reverses to [c, b, a],
        // and the inserts give [c, x], then [b, c, x], then [a, b, c, x].
        if (isHistory) {
            list.reverse()
            for (item in list) {
                // The check runs against datas as it grows, so an item repeated within the same
                // batch is added only once. Messages are matched by their text field, and each
                // check scans the whole list.
                if (datas.none { it.text == item.text }) {
                    count++
                    datas.add(0, item)
                }
            }
        } else {
            for (item in list) {
                if (datas.none { it.text == item.text }) {
                    count++
                    datas.add(item)
                }
            }
        }
        // count is 0 when every item was already present.
        return count
    }

    fun prependItems(items: MutableList<ChatItem>?) {
        if (items.isNullOrEmpty()) return

        // New history rows sit at indices 0 to size-1, so that range is announced as inserted at
        // the top; a size of 0 gives an empty range.
        val size = insertNewItems(items, true) // true for prepending
        notifyItemRangeInserted(0, size)
    }

    fun appendItems(items: MutableList<ChatItem>?) {
        if (items.isNullOrEmpty()) return

        // Arguments are evaluated left to right, so datas.size is read before insertNewItems grows
        // the list and the range starts at the old end. For example, 10 existing items plus 3 new
        // gives (10, 3). Reading the size after the insert would point past the new rows.
        notifyItemRangeInserted(datas.size, insertNewItems(items))
    }

    /**
     * Unlike appendItems, this adds without checking for an existing item with the same text.
     */
    fun appendItem(item: ChatItem?) {
        if (item == null) return
        datas.add(item)
        // After the add, the new row is at the last index, for example index 5 when the list grew
        // to 6.
        notifyItemRangeInserted(datas.size - 1, 1)
    }

    fun replaceWithNewId(message: ChatItem, newId: String) {
        var lastNoId = -1
        // The loop runs over the whole list and overwrites the index on each match, so lastNoId
        // ends at the last row whose text matches.
        datas.forEachIndexed { index, chatMessage ->
            if (message.text == chatMessage.text ) {
                lastNoId = index
            }
        }

        if (lastNoId != -1) {
            datas.removeAt(lastNoId)
        }
        // text is set to newId on the passed message itself, and that text is the key later calls
        // match on.
        message.text = newId
        if (lastNoId != -1) {
            // Removal is announced before the re-append so the notify calls follow the list's
            // actual changes. For example, with 5 rows and a match at 2, row 2 is removed and the
            // message is re-added at index 4, the end. Without a match the message is only
            // appended.
            notifyItemRemoved(lastNoId)
        }
        // The message is marked SendSuss before appendItem re-adds it, so the user delegates' else
        // branch hides both the resend icon and the progress bar.
        message.sendState = ChatItem.SendState.SendSuss
        appendItem(message)
    }

    fun updateItem(message: ChatItem, id : String) {
        var lastNoId = -1
        // The scan runs from the end, so the most recent matching row is the one updated, and the
        // loop stops at the first hit.
        for (i in datas.size -1 downTo 0) {
            // A null text skips the comparison on every pass, and an empty one hits continue each
            // time, so neither matches any row.
            val time = message.text?.length
            if (time != null) {
                if (time <= 0) {
                    continue
                }

                if (datas.get(i).text.equals(message.text)) {
                    lastNoId = i
                    // An empty id keeps the message's current text; otherwise text becomes id
                    // before the message replaces the old row.
                    if(id.length>0){
                        message.text = id
                    }
                    datas.set(i, message)
                    break
                }
            }
        }

        // Only the changed position is refreshed, and with no match no notify is sent.
        if (lastNoId > -1) {
            notifyItemChanged(lastNoId)
        }
    }

    private fun skipToZoomScan(item: ChatItem, isReceivedImage: Boolean = false) {
        // The dialog gets a one-element image list built from the tapped item's url and uri, with
        // 0 and false as the other DetailImg fields.
        val detailImgs = ArrayList<ZoomScanDialogFragment.DetailImg>()
        detailImgs.add(
            ZoomScanDialogFragment.DetailImg(
                item.imageUrl,
                0,
                false,
                item.imageUri
            )
        )

        // The default index stored in StoreHolder is 0, the position of the only image in the
        // list.
        StoreHolder.instance().put(AppKeys.getYspProductImageDefaultIndex(), 0)
        val mfragment = ZoomScanDialogFragment()
        mfragment.withPageListener {}
        val bundle = Bundle()
        // Only the flagged path also stores item.imageUri under chatImageUri.
        if (isReceivedImage) {
            bundle.putParcelable(AppKeys.chatImageUri, item.imageUri)
        }

        bundle.putSerializable(AppKeys.getYspProductImagesList(), detailImgs)
        mfragment.setArguments(bundle)
        // The dialog is shown on the host fragment's fragment manager, with the dialog class name
        // as its tag.
        mfragment.showDialogSafely(fragment.getFragmentManager(), ZoomScanDialogFragment::class.java.name)
    }
}
