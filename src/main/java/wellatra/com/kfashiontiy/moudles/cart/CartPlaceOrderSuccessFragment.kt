/*
 * Shows the confirmation after an order is paid. In onCreateView, readDetailFlag sets
 * fromOrderDetail from the context's getOrderPlaceSuccess before bindDetailButton attaches its
 * click handler. The toolbar, back and detail button then either refresh OrderDetailFragment and
 * pop, or finish with RESULT_OK. The toolbar and detail button also open the user order list
 * first.
 */
package wellatra.com.kfashiontiy.moudles.cart

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.findButton
import wellatra.com.kfashiontiy.extra.getOrderPlaceSuccess
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.order.OrderDetailFragment
import wellatra.com.kfashiontiy.moudles.user.USetting

/**
 * 当成功下单时弹出的页面
 */
class CartPlaceOrderSuccessFragment : BaseFragment() {
    /**
     * Read once in onCreateView. All three exits branch on it.
     */
    var fromOrderDetail: Boolean = false
        private set

    override fun onNavigationClick() {
        if (fromOrderDetail) {
            OrderDetailFragment.setRefresh(true)
            popBackStackOrFinish()
        } else {
            startActivity(getUserIntent(USetting.US_ORDER_LIST))
            activity?.setResult(Activity.RESULT_OK)
            popBackStackOrFinish()
        }
    }

    /**
     * Unlike the toolbar, back in the non-detail case only sets RESULT_OK and pops, without
     * opening the order list.
     */
    override fun onBackPressedSupport(): Boolean {
        if (fromOrderDetail) {
            OrderDetailFragment.setRefresh(true)
            popBackStackOrFinish()
        } else {
            activity?.setResult(Activity.RESULT_OK)
            popBackStackOrFinish()
        }
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = (inflater.inflate(R.layout.f_cart_placeorder_succe, null))
        super.initToolBarById(R.string.bar_title_congratulation, true)
        readDetailFlag()
        bindDetailButton()
        return rootView
    }

    fun readDetailFlag() {
        context?.apply {
            fromOrderDetail = getOrderPlaceSuccess()
        }
    }

    fun bindDetailButton() {
        findButton(R.id.cart_place_order_succe_to_detail).setOnClickListener {
            if (fromOrderDetail) {
                OrderDetailFragment.setRefresh(true)
                popBackStackOrFinish()
            } else {
                startActivity(getUserIntent(USetting.US_ORDER_LIST))
                activity?.setResult(Activity.RESULT_OK)
                popBackStackOrFinish()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
