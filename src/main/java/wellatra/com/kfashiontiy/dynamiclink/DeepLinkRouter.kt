/*
 * Sends an incoming deep-link Uri to a screen of the given activity, choosing by the numeric
 * "type" query parameter and reading the id parameters each type needs. route blanks the stored
 * dynamic-link string, then calls one of the open helpers. Each helper stores its argument on the
 * activity through an extension setter and then starts the target activity from that same
 * activity. Order links need a logged-in user; otherwise the login screen opens. A null activity
 * starts no screen.
 */
package wellatra.com.kfashiontiy.dynamiclink

import android.net.Uri
import app.session.AppKeys
import app.session.ServiceLocator
import app.session.StoreHolder
import com.ixlenor.falibrary.analysis.TEventIndex
import com.ixlenor.falibrary.entry.KActivity
import wellatra.com.kfashiontiy.extra.setActivityInfo
import wellatra.com.kfashiontiy.extra.setOrderDetail
import wellatra.com.kfashiontiy.extra.setProductDetailParam
import wellatra.com.kfashiontiy.moudles.activity.ActivitiesActivity
import wellatra.com.kfashiontiy.moudles.base.BaseActivity
import wellatra.com.kfashiontiy.moudles.category.CategoryLookup
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopActivity
import wellatra.com.kfashiontiy.moudles.shop.ShopDetailFragment
import wellatra.com.kfashiontiy.moudles.user.USetting
import wellatra.com.kfashiontiy.moudles.user.UserActivity
import wellatra.com.kfashiontiy.utils.TiyUtils

/**
 * Holds no state; all routing is in the companion object, so callers use DeepLinkRouter.route.
 */
class DeepLinkRouter {

    companion object Navigator {

        fun route(context: BaseActivity?, link: Uri?) {
            // Runs before the null check, so the stored link string is blanked on every call,
            // including one with a null link.
            StoreHolder.instance().put(AppKeys.dynamicLinkUriString, "")
            if (link == null) return
            // A missing type gives null and falls to the empty else branch. A non-numeric type
            // also gives null and falls to the empty else branch.
            when(link.getQueryParameter("type")?.toIntOrNull()) {
                // Type 101 needs a non-empty productId; an absent colorCode becomes an empty
                // string, so ?type=101&productId=55 still opens product 55.
                101 -> {
                    val productId = link.getQueryParameter("productId") ?: ""
                    if (productId.isNotEmpty()) {
                        val colorCode = (link.getQueryParameter("colorCode") ?: "")
                        openProduct(productId, colorCode,  context)
                    }
                }
                201 -> {
                    val activityId = link.getQueryParameter("activityId") ?: ""
                    if (activityId.isNotEmpty()) {
                        openActivity(activityId, context)
                    }
                }
                // Passes the whole link, query included, to the in-app browser with an empty first
                // string argument; no parameter is checked.
                202 -> {
                    context?.startActivity(BrowserActivity.newIntent(context, "", link.toString()))
                }
                301 -> {
                    val orderId = link.getQueryParameter("orderId") ?: ""
                    if (orderId.isNotEmpty()) {
                        // The login state is checked only after a non-empty orderId is found, so a
                        // link without orderId does nothing.
                        val isLogin = ServiceLocator.getUserManager().isLoggedIn()
                        if (isLogin) {
                            openOrder(orderId, context)
                        } else {
                            // When not logged in, a login event is committed and UserActivity
                            // opens in login mode instead of the order.
                            TEventIndex.user_login.commit(context)
                            context?.let {
                                it.startActivity(UserActivity.createIntent(it, USetting.US_LOGIN))
                            }
                        }
                    }
                }
                401 -> {
                    // The id is read from classificationId; level is passed on as read, or as an
                    // empty string.
                    val categoryId = link.getQueryParameter("classificationId")?: ""
                    if (categoryId.isNotEmpty()) {
                        val level = link.getQueryParameter("level") ?: ""
                        openCategory(categoryId, level, context)
                    }
                }
                else -> {}
            }
        }

        /**
         * The param is both stored on the activity and put into the intent, with false as its
         * third argument.
         */
        fun openProduct(productId: String, colorCode: String, mActivity: BaseActivity?) {
            val param = ShopDetailFragment.ProductDeitailParam(
                productId, colorCode, false)
            mActivity?.setProductDetailParam(param)
            mActivity?.startActivity(ShopActivity.createIntent(mActivity, param))
        }

        fun openActivity(activityId: String, mActivity: BaseActivity?) {
            // Only activityId is set on the new KActivity before it is handed to the activity.
            val activity = KActivity().apply { this.activityId = activityId }
            mActivity?.setActivityInfo(activity)
            mActivity?.startActivity(ActivitiesActivity.launcher.newIntent(mActivity))
        }

        fun openOrder(orderId: String, mActivity: BaseActivity?) {
            mActivity?.setOrderDetail(orderId)
            mActivity?.startActivity(UserActivity.createIntent(mActivity, USetting.US_ORDER_DETAIL))
        }

        fun openCategory(categoryId: String, level: String, mActivity: BaseActivity?) {
            val catLookup = CategoryLookup()
            // A fresh CategoryLookup resolves the id; an unknown id or a null activity opens
            // nothing.
            catLookup.findById(categoryId)?.let { category ->
                mActivity?.let {
                    TiyUtils.openCategory(it, category)
                }
            }
        }
    }
}
