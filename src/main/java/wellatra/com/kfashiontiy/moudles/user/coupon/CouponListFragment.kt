/*
 * Hosts a two-page coupon list: a ViewPager backed by a FragmentPagerAdapter over an unused page
 * and an expired page, with a TabLayout linked to it. onCreateView inflates the layout, fills the
 * page list and then looks up the views. The adapter and the tabs are set up only inside the
 * translation callback, so every tab title already carries the translated suffix. Tab selection
 * changes reach the two pages as onHiddenChanged calls.
 */
package wellatra.com.kfashiontiy.moudles.user.coupon

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixlenor.fawholesale.R
import com.google.android.material.tabs.TabLayout
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.user.coupon.fragment.CouponExpiredFragment
import wellatra.com.kfashiontiy.moudles.user.coupon.fragment.CouponUnusedFragment
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

class CouponListFragment : wellatra.com.kfashiontiy.moudles.base.BaseFragment() {

    lateinit var viewPager: ViewPager
    lateinit var mainTab: TabLayout
    /**
     * Both page fragments are fields, so the tab listener can reach the same instances the pager
     * shows.
     */
    val expiredFragment = CouponExpiredFragment()
    val unusedFragment = CouponUnusedFragment()

    private val fragments = mutableListOf<Fragment>()

    override fun onNavigationClick() {
        popBackStackOrFinish()
    }

    /**
     * The order of the steps matters: addFragments must fill the list before initViews, because
     * the pager adapter takes that list once the translation returns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = (inflater.inflate(R.layout.f_coupon_list, null))
        super.initToolBarById(R.string.bar_title_coupons, true)
        addFragments()
        initViews()
        return wrapRootView(rootView)
    }

    /**
     * Clearing first keeps the list at two pages when the view is created again, because the
     * fragment instances outlive each onCreateView. The add order fixes the pager indices: 0 is
     * unused and 1 is expired.
     */
    fun addFragments() {
        fragments.clear()
        fragments.add(unusedFragment)
        fragments.add(expiredFragment)
    }

    /**
     * This suffix is appended to every tab title, and it stays empty until the translation
     * callback sets it.
     */
    var title: String = ""
    fun initViews() {
        viewPager = findView(R.id.main_viewpager)
        mainTab = findView(R.id.main_tab)
        viewPager.offscreenPageLimit
        // The pager is built once the title suffix for the tabs is translated
        TranslationCaches.largeCache.translateText("Coupon") {
            title = it
            setupViewPager()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setupViewPager() {
        // The child fragment manager is used so that the pages are nested under this fragment.
        viewPager.adapter = CouponPagerAdapter(context, this.fragments, childFragmentManager)
        mainTab.setupWithViewPager(viewPager)
        mainTab.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Indices 0 and 1 follow the order in addFragments. This callback passes false and onTabUnselected
            // passes true to the page at that index.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    if (1 == tab.position) {
                        expiredFragment.onHiddenChanged(false)
                    }
                    if (tab?.position == 0) {
                        unusedFragment.onHiddenChanged(false)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    if (1 == tab.position) {
                        expiredFragment.onHiddenChanged(true)
                    }
                    if (tab?.position == 0) {
                        unusedFragment.onHiddenChanged(true)
                    }
                }
            }

        })
        // This runs once after setup and tells the expired page it is shown, whichever tab is
        // selected first.
        expiredFragment.onHiddenChanged(false)
    }

    inner class CouponPagerAdapter(context: Context?, private val fragments: List<Fragment>, fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            // For example, position 0 with title set to T gives the y_unused text, a space, then
            // T. Any position other than 0 or 1 falls back to the y_unused text.
            return "${when (position) {
                0 -> getStringById(R.string.y_unused)
                1 -> getStringById(R.string.y_expired)
                else -> getStringById(R.string.y_unused)
            }} $title"
        }
    }
}
