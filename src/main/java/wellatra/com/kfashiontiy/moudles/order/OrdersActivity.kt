/*
 * Hosts the order screens: onCreate sets the layout, calls the onSetup hook and loads
 * OrderListFragment into fragment_id. newIntent builds an explicit intent to start this activity.
 */
package wellatra.com.kfashiontiy.moudles.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.moudles.base.BaseActivity

class OrdersActivity : BaseActivity() {

    fun showOrderList() {
        loadRootFragment(R.id.fragment_id, OrderListFragment())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orders)
        onSetup()
        showOrderList()
    }

    fun onSetup() {

    }

    companion object IntentFactory {
        public fun newIntent(context: Context?): Intent {
            return Intent(context, OrdersActivity::class.java)
        }
    }


}
