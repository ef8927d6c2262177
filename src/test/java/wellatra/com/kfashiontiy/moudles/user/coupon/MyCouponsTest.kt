/*
 * Redeems a coupon code from the Me tab's coupon list and checks it on the server, in the unused
 * tab's data and as one row. It then checks that the expired tab shows its empty view with no
 * coupons.
 */
package wellatra.com.kfashiontiy.moudles.user.coupon

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import wellatra.com.kfashiontiy.moudles.index.MeTabTest
import wellatra.com.kfashiontiy.moudles.user.UserActivity

class MyCouponsTest : MeTabTest() {

    @Test
    fun redeemACodeAndSeeItAmongTheUnusedCoupons() {
        signIn()
        val index = openMeTab()
        index.findViewById<View>(R.id.user_coupon).performClick()
        val user = followStart<UserActivity>(index)
        idleUntil("the coupon list") { user.topFragment is CouponListFragment }
        val coupons = user.topFragment as CouponListFragment
        val unused = coupons.unusedFragment
        // The exchange button turning visible is taken as the sign that the unused tab has loaded.
        idleUntil("the unused coupons") { unused.view?.findViewById<View>(R.id.coupon_exchange_coupons)?.visibility == View.VISIBLE }

        unused.requireView().findViewById<View>(R.id.coupon_exchange_coupons).performClick()
        // The newest dialog after the tap is the code-entry AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.text_input_edit_text)!!.setText("welcome10")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Moves the clock 200 ms ahead so that work posted with a delay after the confirm can run
        // before the wait.
        passTime(200)
        idleUntil("the redeemed coupon in the list") { unused.coupons.size == 1 }
        assertEquals(1, server.coupons("ann@example.com").size())
        val rows = unused.requireView().findViewById<RecyclerView>(R.id.coupon_list_recycler)
        idleUntil("its row") { rows.childCount == 1 }

        // The expired tab asks for the expired ones: none yet.
        coupons.mainTab.getTabAt(1)!!.select()
        val expired = coupons.expiredFragment
        idleUntil("the expired coupons") { expired.view?.findViewById<View>(R.id.coupon_list_empty)?.visibility == View.VISIBLE }
        assertEquals(0, expired.coupons.size)
    }
}
