/*
 * Opens a screen for a single KCategory. newIntent packs the category into the Intent under the
 * key "category". onCreate sets the layout, calls an empty initViews, then reads the category back
 * and loads a CategoryInnerFragment for it into fragment_id. If the extra is missing, no fragment
 * is loaded.
 */
package wellatra.com.kfashiontiy.moudles.category

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlenor.falibrary.entry.KCategory
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.moudles.base.BaseActivity

class CategoryActivity : BaseActivity() {


    companion object navigator {
        fun newIntent(context: Context?, category: KCategory): Intent {
            val intent = Intent(context, CategoryActivity::class.java)
            // This key must match the one showCategoryFragment reads back.
            intent.putExtra("category", category)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activities)
        initViews()
        showCategoryFragment()
    }

    fun initViews() {

    }



    fun showCategoryFragment() {
        val category = if(intent != null) intent.getSerializableExtra("category") as KCategory? else null
        val fragment = if(category != null) CategoryInnerFragment(category) else null
        if(fragment != null) loadRootFragment(R.id.fragment_id, fragment)
    }

}
