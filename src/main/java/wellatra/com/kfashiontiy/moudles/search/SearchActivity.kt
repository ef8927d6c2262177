/*
 * Hosts the search screen: onCreate inflates the search layout, then showSearchTags reads the
 * "reqPageCode" extra and, only when it equals the search category code, loads a
 * SearchTagsFragment with its back button shown into the fragment container.
 */
package wellatra.com.kfashiontiy.moudles.search

import android.os.Bundle
import com.ixlenor.fawholesale.R
import app.session.SearchConstants
import wellatra.com.kfashiontiy.extra.setSlideTransition
import wellatra.com.kfashiontiy.moudles.base.BaseActivity
import wellatra.com.kfashiontiy.moudles.user.USetting

class SearchActivity : BaseActivity() {

    init {
        val setting = USetting.US_ORDER_LIST
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setSlideTransition()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search)
        setupViews()

        showSearchTags()
    }

    fun setupViews() {
    }

    fun showSearchTags() {
        val pageCode = intent.getStringExtra("reqPageCode")
        // Any other or missing page code leaves the fragment container empty.
        if (pageCode == SearchConstants.getSearchCategory()) {
            val searchTagFragment = SearchTagsFragment()
            searchTagFragment.setShowBackButton(true)
            loadRootFragment(R.id.fragment_id, searchTagFragment)
        }
    }
}
