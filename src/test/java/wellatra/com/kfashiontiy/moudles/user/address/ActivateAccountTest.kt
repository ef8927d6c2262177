/*
 * Signs up an account that is not yet activated and opens the activation form from the Me tab's
 * membership banner. It checks the prefilled email, picks Germany in RegionSelectFragment for the
 * phone code, fills the form and picks Wholesale from a list dialog. The form must finish with
 * RESULT_OK, and the fake server's user record must change state and take DE as its country.
 */
package wellatra.com.kfashiontiy.moudles.user.address

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wellatra.com.kfashiontiy.moudles.user.AccountTest
import wellatra.com.kfashiontiy.moudles.user.UserActivity

/** A not-activated account sends the wholesale form from the Me tab's membership banner, the country picked in RegionSelectFragment. */
class ActivateAccountTest : AccountTest() {

    @Test
    fun sendsTheFormWithThePickedCountry() {
        // signUp stores the new account as the sign-up screen would, so the Me tab shows the
        // membership banner.
        signUp("dan@example.com", "secret1")
        val index = openMeTab()
        tapOnMeTab(index, R.id.user_membership_info)
        val screen = start<UserActivity>(started(index))
        idleFor(100)
        assertEquals("dan@example.com", view<EditText>(screen, R.id.base_info_email).text.toString())

        view<View>(screen, R.id.base_info_cell_phone_code).performClick()
        idleUntil("the country picker") { screen.supportFragmentManager.fragments.any { it is RegionSelectFragment } }
        val picker = screen.supportFragmentManager.fragments.filterIsInstance<RegionSelectFragment>().first()
        picker.requireView().findViewById<EditText>(R.id.search_editText).setText("Germ")
        val list = picker.requireView().findViewById<RecyclerView>(R.id.address_region_list)
        // After filtering by "Germ", position 0 is Germany. The row is created and bound directly
        // instead of waiting for a layout pass, and its click comes from that binding.
        val germany = list.adapter!!.createViewHolder(list, 0).also { list.adapter!!.bindViewHolder(it, 0) }
        germany.itemView.performClick()
        idleUntil("the picker closes") { !picker.isAdded }
        // The phone code is shown with spaces around the plus sign.
        assertEquals(" + 49", view<TextView>(screen, R.id.base_info_cell_phone_code).text.toString())

        view<EditText>(screen, R.id.base_info_cell_phone).setText("301234567")
        view<EditText>(screen, R.id.activie_from).setText("Berlin")
        view<EditText>(screen, R.id.social_tools_facebook).setText("dan.shop")
        view<View>(screen, R.id.activie_purchase).performClick()
        // The purchase field opens an AlertDialog list, which pickFromList answers.
        idleUntil("the ways to buy") { shownDialog() != null }
        pickFromList("Wholesale")
        view<View>(screen, R.id.activie_send).performClick()

        idleUntil("the form closes") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val user = server.user("dan@example.com")
        assertEquals(111, user["userState"].asInt)
        assertEquals("DE", user["countryCode"].asString)
    }
}
