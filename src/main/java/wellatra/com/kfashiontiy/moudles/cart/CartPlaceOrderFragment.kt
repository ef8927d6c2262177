package wellatra.com.kfashiontiy.moudles.cart

import app.session.ServiceLocator
import com.ixlenor.falibrary.web.order.response.PlaceOrderResponse
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.createConfirmDialog
import wellatra.com.kfashiontiy.extra.createFragmentDialog
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.showCloseDialog
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.order.OrderDetailFragment
import wellatra.com.kfashiontiy.moudles.order.OrderListFragment

class CartPlaceOrderFragment : BaseFragment() {

    /**
     * 下单第二步的请求结果，按返回码分别处理
     */
    private fun onPlaceOrderStep2Result(response: PlaceOrderResponse) {
        // When Z() is false, return before dismissing progress, so no dialog or cart change
        // happens.
        if (!Z()) {
            return
        }
        dismissProgress()
        if (response.success) {
            when (response.statusCode) {
                100 -> {
                    // On 100 the selection, badge and ordered carts are cleared before moving to
                    // the success page.
                    ServiceLocator.getServiceI().clearCart()
                    ServiceLocator.cartBadge().refresh(activity)
                    clearOrderedCarts()
                    toPlaceOrderSuccess()
                }
                101 -> showCloseDialog(getStringById(R.string.time_out))
                // On 102 the first callback does nothing; the second dismisses the dialog and
                // reloads the order with refreshOrder(true).
                102 -> createConfirmDialog(getStringById(R.string.order_shipping_cost_change),
                        getStringById(R.string.order_update), "", "", {}, {
                    it.dismiss()
                    refreshOrder(true)
                })?.show()
                103 -> showCloseDialog(getStringById(R.string.order_no_address), getStringById(R.string.y_ok))
                104 -> {
                    // On 104 the server's own message is shown and placing the order is disabled;
                    // unknown codes are ignored.
                    showCloseDialog(response.errorMessage, getStringById(R.string.y_ok))
                    setPlaceOrderEnable(false)
                }
                else -> {
                }
            }
        } else {
            // A failed response goes to checkErrorResponse whatever its statusCode.
            checkErrorResponse(response)
        }
    }

    /**
     * 订单状态变化：提示信息，确认后刷新订单列表并关闭页面
     */
    private fun onStateChanged(message: String?) {
        // A null message shows nothing and leaves the page open.
        message?.let {
            val stateDialog = createFragmentDialog("", it, getStringById(R.string.y_ok),
                    positive = { dialog ->
                        dialog.dismiss()
                        OrderDetailFragment.updateData(true)
                        OrderListFragment.updateData(true)
                        popBackStackOrFinish()
                    })
            // Not cancelable, so the page closes only through OK, after both order screens are
            // marked for refresh.
            stateDialog?.setCancelable(false)
            stateDialog?.show()
        }
    }
}
