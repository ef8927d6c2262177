/*
 * Shop screen that loads either the product list or the product detail fragment, depending on the
 * boolean "Bundle_detail" extra. createIntent stores the detail parameters on the context through
 * setProductDetailParam, not in the intent. It then sets the flag to false, so intents built there
 * always open the detail fragment. Results coming back from the chat screen are forwarded to the
 * notification handler.
 */
package wellatra.com.kfashiontiy.moudles.shop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.ActivityExtra
import wellatra.com.kfashiontiy.extra.setProductDetailParam
import wellatra.com.kfashiontiy.firebase.TiyFirebaseNotification
import wellatra.com.kfashiontiy.moudles.base.BaseActivity
import wellatra.com.kfashiontiy.moudles.chat.ChatLauncher

class ShopActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityExtra.setSlideTransition(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        setupViews()
        loadInitialFragment()
    }

    fun loadInitialFragment() {
        // The flag is nullable when there are no extras. Only an explicit true selects the list; a
        // missing or false value shows the detail.
        val isShowList = intent.extras?.getBoolean("Bundle_detail", false)
        if (isShowList == true) {
            replaceFragment(R.id.fragment_id, ShopListFragment())
        } else {
            replaceFragment(R.id.fragment_id, ShopDetailFragment())
        }
    }

    fun setupViews() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results carrying the chat launcher's request code trigger onChatResult; any other
        // request code is passed to the base class alone.
        if (requestCode == ChatLauncher.getRequestCode()) {
            TiyFirebaseNotification.onChatResult(this)
        }
    }

    companion object {
        fun createIntent(context: Context?, bundle: ShopDetailFragment.ProductDeitailParam): Intent {
            val intent = Intent(context, ShopActivity::class.java)
            // With a null context the parameters are not stored at all.
            context?.setProductDetailParam(bundle)
            val extra = Bundle()
            intent.putExtra("Bundle_detail", false)
            intent.putExtras(extra)
            return intent
        }
    }
}
