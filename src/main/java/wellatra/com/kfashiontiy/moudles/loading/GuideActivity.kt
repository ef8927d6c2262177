/*
 * Hosts the first-launch guide screen in full screen, placing a GuideFragment in fragment_id and
 * handing it activity results so its sign-in and sign-up flows can continue.
 */
package wellatra.com.kfashiontiy.moudles.loading

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.extra.setFadeTransition
import wellatra.com.kfashiontiy.moudles.base.BaseActivity

class GuideActivity: BaseActivity(){


    override fun onCreate(savedInstanceState: Bundle?) {
        setFadeTransition()
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide)
        initViews()
        initFragment()
    }
    open fun initViews() {

    }
    open fun initFragment() {
        // Adds GuideFragment to fragment_id only when that container is still empty.
        if (supportFragmentManager.findFragmentById(R.id.fragment_id) == null) {
            loadRootFragment(R.id.fragment_id, GuideFragment())
        }
    }

    /**
     * Results for requests started from the fragment arrive here and are forwarded only to a
     * GuideFragment, which moves on to the index for its own request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(R.id.fragment_id)?.let {
            if (it is GuideFragment) {
                it.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
