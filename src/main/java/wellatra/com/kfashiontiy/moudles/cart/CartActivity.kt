/*
 * Hosts the order placement screen: CartActivity shows a CartPlaceOrderFragment and hides its
 * action bar. Its companion builds launch intents for placing a new order or for reviewing an
 * order from history. Each stores a CartPlaceOrderFragment.OrderBundle through PrefExtra instead
 * of putting it in the intent, and the returned intent carries no extras.
 */
package wellatra.com.kfashiontiy.moudles.cart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlenor.falibrary.entry.order.TiyOrder
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.extra.round
import wellatra.com.kfashiontiy.moudles.base.BaseActivity

class CartActivity : BaseActivity() {

    companion object {
        fun newPlaceOrderIntent(
            context: Context?,
            orderId: String,
            caculation: CartCaculation?,
            enablePaypalAddress: Boolean
        ): Intent {
            val intent = Intent(context, CartActivity::class.java)
            // With a null caculation the money totals fall back to 0.0 and the weight to 0; when
            // context is null, the bundle is not saved at all.
            val bundle = CartPlaceOrderFragment.OrderBundle(
                false,
                orderId,
                caculation?.totalPayMoney ?: 0.0,
                caculation?.totalWeight ?: 0,
                caculation?.subTotal ?: 0.0,
                enablePaypalAddress
            )
            context?.let { PrefExtra.setOrderPlaceOrder(context, bundle) }
            return intent
        }

        fun newOrderHistoryIntent(context: Context?, mOrder: TiyOrder): Intent {
            val intent = Intent(context, CartActivity::class.java)
            val bundle = CartPlaceOrderFragment.OrderBundle(
                true, mOrder.orderId,
                (mOrder.orderPayActual - mOrder.orderShippingFee).round(2),
                mOrder.orderTotalWeight,
                mOrder.orderPayShould,
                mOrder.address,
                mOrder.orderShippingFee,
                mOrder.extraInfo,
                mOrder.taxNumber,
                mOrder.businessName,
                mOrder.shorageHandlerType
            )
            // Besides the leading true flag, the bundle is also marked as coming from order
            // history.
            bundle.isFromOrderHistory = true
            context?.let { PrefExtra.setOrderPlaceOrder(context, bundle) }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)
        setupViews()
        // The fragment goes into fragment_id after setContentView, since that container comes from
        // activity_cart.
        addPlaceOrderFragment()

        supportActionBar?.hide()
    }

    fun setupViews() {
    }


    fun addPlaceOrderFragment() {
        replaceFragment(R.id.fragment_id, CartPlaceOrderFragment())
    }
}
