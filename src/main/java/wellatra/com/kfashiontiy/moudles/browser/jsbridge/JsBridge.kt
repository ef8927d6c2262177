/*
 * Exposes methods that scripts in the browser page call to open native screens. Most take an id,
 * store the needed parameters through PrefExtra and then start the matching activity. openCategory
 * first resolves the id with CategoryLookup, and openChat hands off to ChatLauncher. callTest only
 * shows a short toast with the given text.
 */
package wellatra.com.kfashiontiy.moudles.browser.jsbridge

import android.content.Context
import android.webkit.JavascriptInterface
import com.blankj.utilcode.util.ToastUtils
import com.ixlenor.falibrary.entry.KActivity
import com.ixlenor.falibrary.entry.KCategory
import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.moudles.activity.ActivitiesActivity
import wellatra.com.kfashiontiy.moudles.category.CategoryLookup
import wellatra.com.kfashiontiy.moudles.chat.ChatFragment
import wellatra.com.kfashiontiy.moudles.chat.ChatLauncher
import wellatra.com.kfashiontiy.moudles.shop.ShopActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopDetailFragment
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.utils.TiyUtils

class JsBridge(private var context: Context) {

    @JavascriptInterface
    fun callTest(info: String) {
        ToastUtils.showShort(info)
    }

    @JavascriptInterface
    fun openCategory(categoryId: String) {
        // When findById returns null, nothing is opened.
        var category: KCategory?
        category = CategoryLookup().findById(categoryId)
        if (category != null) {
            if (context != null) {
                TiyUtils.openCategory(context, category)
            }
        }
    }

    @JavascriptInterface
    fun openActivity(activityId: String) {
        val activity = KActivity()
        activity.activityId = activityId
        // The id reaches the next screen only through PrefExtra; the intent from newIntent is
        // built from the context alone.
        PrefExtra.setActivityInfo(context, activity)
        context.startActivity(
            ActivitiesActivity.newIntent(context)
        )
    }

    @JavascriptInterface
    fun openChat(id: String?) {
        // id is passed on as given and may be null.
        ChatLauncher(context).openChat(
            ChatFragment.ChatSourceType.USChatDefaultSourceType.source_type,
            id
        )
    }

    @JavascriptInterface
    fun openOrder(orderId: String) {
        PrefExtra.setOrderDetail(context, orderId)
        context.startActivity(
            UserActivity.createIntent(context, USetting.US_ORDER_DETAIL)
        )
    }

    @JavascriptInterface
    fun openProduct(productId: String) {
        // The same param object is both stored in PrefExtra and passed to
        // ShopActivity.createIntent.
        val param = ShopDetailFragment.ProductDeitailParam(productId, "", false)
        PrefExtra.setProductDetailParam(context, param)
        context.startActivity(
            ShopActivity.createIntent(context, param)
        )
    }


}
