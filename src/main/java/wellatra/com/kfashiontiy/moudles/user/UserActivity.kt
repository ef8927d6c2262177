/*
 * One activity that hosts a single user-area screen, such as orders, addresses, account, login,
 * registration or coupons. The screen is chosen by the USetting value in the launch intent.
 * createIntent and createLoginIntent build that intent. onCreate sets the layout, reads the value
 * into usSetting and calls showFragment, which puts the matching fragment into the container.
 * Activity results go to the chat-notification handler when they match the chat request code, and
 * to the current fragment only when it is the login screen.
 */
package wellatra.com.kfashiontiy.moudles.user

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ixlenor.fawholesale.R

import wellatra.com.kfashiontiy.firebase.TiyFirebaseNotification
import wellatra.com.kfashiontiy.moudles.base.BaseActivity
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.chat.ChatLauncher
import wellatra.com.kfashiontiy.moudles.order.OrderDetailFragment
import wellatra.com.kfashiontiy.moudles.order.OrderListFragment
import wellatra.com.kfashiontiy.moudles.user.address.AddressListFragment
import wellatra.com.kfashiontiy.moudles.user.address.UserActivieFragment
import wellatra.com.kfashiontiy.moudles.user.address.UserLoginFragment
import wellatra.com.kfashiontiy.moudles.user.address.UserPasswordFragment
import wellatra.com.kfashiontiy.moudles.user.address.UserProfileFragment
import wellatra.com.kfashiontiy.moudles.user.address.UserRegisterFragment
import wellatra.com.kfashiontiy.moudles.user.bankcard.BankCardListFragment
import wellatra.com.kfashiontiy.moudles.user.coupon.CouponListFragment

class UserActivity : BaseActivity() {

    companion object {
        /**
         * Read directly or through the getters below. Callers match activity results
         * against these values.
         */
        const val firstRequestCode = 8215
        const val secondRequestCode = 8216

        /**
         * Returns the same value as the constant, for callers that use the getter.
         */
        fun getSecondRequestCode(): Int = secondRequestCode

        fun getFirstRequestCode() = firstRequestCode

        fun createIntent(context: Context?, code: USetting): Intent {
            val intent = Intent(context, UserActivity::class.java)
            // Stored under "usCode", which loadUsSetting reads back.
            intent.putExtra("usCode", code)
            return intent
        }

        fun createLoginIntent(context: Context?): Intent {
            val intent = createIntent(context = context, code = USetting.US_LOGIN)
            // This flag is read in showFragment and passed to UserLoginFragment.setRememberLogin.
            intent.putExtra("loginSessionOut", true)
            return intent
        }
    }

    /**
     * This default is kept when the intent has no "usCode" extra.
     */
    private var usSetting = USetting.US_ORDER_LIST
    /**
     * Assigned only by showFragment. onActivityResult reads it, so showFragment must run first, as
     * onCreate does.
     */
    lateinit var currentFragment: BaseFragment
    fun loadUsSetting() {
        intent.extras?.getSerializable("usCode")?.apply {
            // The cast throws ClassCastException if "usCode" holds a Serializable that is not a
            // USetting.
            usSetting = this as USetting
        }
    }

    fun showFragment() {
        // Every current USetting value has its own branch. A value added later without a branch
        // falls back to OrderListFragment.
        when (usSetting) {
            USetting.US_COUPONS -> currentFragment = CouponListFragment()

            USetting.US_ORDER_LIST -> currentFragment = OrderListFragment()
            USetting.US_ORDER_DETAIL -> currentFragment = OrderDetailFragment()
            USetting.US_ACCOUNT_PASSWORD -> currentFragment = UserPasswordFragment()
            USetting.US_ACCOUNT_PROFILE -> currentFragment = UserProfileFragment()
            USetting.US_ADDRESS_LIST -> currentFragment = AddressListFragment()
            USetting.US_ACCOUNT_BANKCARD -> currentFragment = BankCardListFragment()
            USetting.US_LOGIN -> {
                currentFragment = UserLoginFragment().apply {
                    // An intent from createLoginIntent gives setRememberLogin(true).
                    // createIntent(US_LOGIN) has no flag, so it gives false.
                    setRememberLogin(intent.extras?.getBoolean("loginSessionOut", false) ?: false)
                }

            }

            USetting.US_REGISTER -> currentFragment = UserRegisterFragment()
            USetting.US_ACTIVIE -> currentFragment = UserActivieFragment()

            else -> currentFragment = OrderListFragment()
        }
        // The chosen fragment goes into R.id.fragment_id, which is in activity_user.
        replaceFragment(R.id.fragment_id, currentFragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The chat handler runs only for the chat request code, and only when the result carries
        // both an Intent and a data URI.
        if (requestCode == ChatLauncher.getRequestCode() && data != null && data.data != null) {
            TiyFirebaseNotification.onChatResult(this)
        }

        // Of the hosted screens, only the login fragment gets results forwarded from here.
        if (currentFragment is UserLoginFragment) {
            currentFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before showFragment, so the fragment_id container exists.
        // loadUsSetting must run before it, so the right screen is picked. These steps run on
        // every creation, including recreation.
        setContentView(R.layout.activity_user)
        loadUsSetting()
        showFragment()
    }


}
