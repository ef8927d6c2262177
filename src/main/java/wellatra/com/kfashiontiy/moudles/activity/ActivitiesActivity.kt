/*
 * Hosts the activity products screen: once its layout is set, it loads an ActivityProductsFragment
 * as the root fragment into fragment_id, and newIntent builds the Intent that opens it.
 */
package wellatra.com.kfashiontiy.moudles.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.moudles.base.BaseActivity

class ActivitiesActivity : BaseActivity() {

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_activities)
        initViews()
        setupFragment()
    }

    fun initViews() {

    }

    fun setupFragment() {
        loadRootFragment(R.id.fragment_id, ActivityProductsFragment())
    }

    companion object launcher {
        /**
         * Builds an explicit Intent with no extras, and the fragment it shows reads its KActivity
         * from PrefExtra instead.
         */
        fun newIntent(context: Context?): Intent {
            return Intent(context, ActivitiesActivity::class.java)
        }
    }
}
