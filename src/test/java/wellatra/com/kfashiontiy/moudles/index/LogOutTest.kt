/*
 * Checks logging out from the Me tab. Logout must clear the stored account, the coupons, the
 * Firebase user and the Facebook token, open sign-in, and leave the Me tab showing its signed-out
 * header. A second test loads the cart tab while signed in, logs out, and checks that the cart tab
 * then shows no rows.
 */
package wellatra.com.kfashiontiy.moudles.index

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.session.ServiceLocator
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.facebook.AccessToken
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import wellatra.com.kfashiontiy.moudles.user.AccountTest
import wellatra.com.kfashiontiy.moudles.user.USetting

/** Log out from the Me tab. */
class LogOutTest : AccountTest() {

    @Test
    fun clearsTheAccountSignsOutOfTheProvidersAndOpensSignIn() {
        signIn()
        // a provider session, as a Facebook sign-in leaves it
        FirebaseAuth.testAccount = FirebaseUser("fb-uid", "Ann", "ann@example.com", null)
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("fb-token"))
        FirebaseAuth.testAccount = null
        // A current Facebook token is set as well, so the test can check that logout clears both
        // the Firebase user and this token.
        AccessToken.setCurrentAccessToken(AccessToken("fb-token", "10001", null))
        val index = openMeTab()

        tapOnMeTab(index, R.id.user_logout)
        // The started screen must be sign-in, marked by usCode US_LOGIN.
        assertEquals(USetting.US_LOGIN, started(index).getSerializableExtra("usCode"))
        assertNull(ServiceLocator.getUserManager().getUserInfo())
        // The coupon count must drop to zero along with the account.
        assertEquals(0, ServiceLocator.couponManager().count)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(AccessToken.getCurrentAccessToken())
        assertEquals(View.VISIBLE, meTab(index).requireView().findViewById<View>(R.id.f_user_header_unsign).visibility)
    }

    @Test
    fun theCartTabKeepsNoRowsOfTheAccountThatLoggedOut() {
        signIn()
        addToCart("p1", "RED", "S", 10)
        val index = openMeTab()
        val tabs = index.findViewById<BottomNavigationView>(R.id.bottombar_google)
        tabs.selectedItemId = R.id.index_bottom_cart
        val cart = index.supportFragmentManager.fragments.filterIsInstance<IndexCartFragment>().first()
        val rows = cart.requireView().findViewById<RecyclerView>(R.id.cart_list_recycler)
        // Rows must be showing before logout, so the empty list checked below is caused by the
        // logout and not by a cart that never loaded.
        idleUntil("the cart rows") { rows.adapter!!.itemCount > 0 }

        tabs.selectedItemId = R.id.index_bottom_user
        tapOnMeTab(index, R.id.user_logout)
        started(index)
        tabs.selectedItemId = R.id.index_bottom_cart
        idleUntil("the signed-out cart") { rows.adapter!!.itemCount == 0 }
    }
}
