/*
 * Manages an address from the Me tab. The address list loads, and a new address is filled in
 * through the country and two-level region picker. The saved address is then edited and finally
 * deleted, with the fake server's address store checked after each step. Each form is pushed onto
 * UserActivity and pops back to the same AddressListFragment instance. `clickRow` waits for a row
 * with the given text before tapping it.
 */
package wellatra.com.kfashiontiy.moudles.user.address

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SwipeLayout
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Test
import wellatra.com.kfashiontiy.moudles.index.MeTabTest
import wellatra.com.kfashiontiy.moudles.user.UserActivity

class AddressesTest : MeTabTest() {

    @Test
    fun addEditAndDeleteAnAddressFromTheMeTab() {
        signIn()
        val index = openMeTab()
        index.findViewById<View>(R.id.user_address).performClick()
        val user = followStart<UserActivity>(index)
        val list = user.topFragment as AddressListFragment
        // Waits for the query to be recorded and for the refresh to stop, so the list is settled
        // before the add button is used.
        idleUntil("the address list") { "user/safeQueryAddresses" in server.requests() && !list.mSwipyRefreshLayout.isRefreshing }

        // Add: the form starts on the default country; the state field opens the region picker on its states.
        user.findViewById<View>(R.id.address_add).performClick()
        val form = topOf<AddressModifyFragment>(user)
        assertEquals("United States", form.countryET.text.toString())
        // Typed in lower case. The list shows it as "Ann Lee", which is how the rows are found
        // later.
        form.fullNameET.setText("ann lee")
        form.streetET.setText("1 Main St")
        form.zipcodeET.setText("90001")
        form.phoneET.setText("5550100")
        form.stateET.performClick()
        // The picker is added with its class name as its tag.
        idleUntil("the region picker") { user.supportFragmentManager.findFragmentByTag(RegionSelectFragment::class.java.name) != null }
        val picker = user.supportFragmentManager.findFragmentByTag(RegionSelectFragment::class.java.name) as RegionSelectFragment
        val regions = picker.requireView().findViewById<RecyclerView>(R.id.address_region_list)
        passTime(200)
        // The state is picked first and then the city, which closes the picker and fills both
        // fields.
        clickRow(regions, "California")
        clickRow(regions, "Los Angeles")
        idleUntil("the picked region") { form.cityET.text.toString() == "Los Angeles" }
        assertEquals("California", form.stateET.text.toString())
        form.requireView().findViewById<View>(R.id.address_save).performClick()
        // Saving pops back to the list, which then holds exactly one address.
        idleUntil("the saved address in the list") { user.topFragment === list && list.addresses.size == 1 }
        val saved = server.addresses("ann@example.com")[0].asJsonObject
        assertEquals("US", saved["countryCode"].asString)
        assertEquals("Los Angeles", saved["cityName"].asString)
        assertEquals("5550100", saved["userPhoneNumber"].asString)
        val listView = list.requireView().findViewById<RecyclerView>(R.id.address_list_recylerview)
        idleUntil("the row") { row(listView, "Ann Lee") != null }

        // Edit: tapping the row opens the filled form; the change is saved on the server.
        row(listView, "Ann Lee")!!.findViewById<SwipeLayout>(R.id.address_item).surfaceView.performClick()
        val edit = topOf<AddressModifyFragment>(user)
        assertEquals("1 Main St", edit.streetET.text.toString())
        edit.streetET.setText("9 Oak Ave")
        edit.requireView().findViewById<View>(R.id.address_save).performClick()
        idleUntil("the updated address") { server.addresses("ann@example.com")[0].asJsonObject["streetAddress"].asString == "9 Oak Ave" }
        // The list shows the new street after the edit pops back.
        idleUntil("the list again") { user.topFragment === list && row(listView, "9 Oak Ave") != null }

        // Delete: the address leaves the server and the list.
        row(listView, "Ann Lee")!!.findViewById<View>(R.id.address_item_delete).performClick()
        idleUntil("the deleted address") { list.addresses.isEmpty() && listView.childCount == 0 }
        assertEquals(0, server.addresses("ann@example.com").size())
    }

    private fun clickRow(list: RecyclerView, text: String) {
        idleUntil("the row $text") { row(list, text) != null }
        row(list, text)!!.performClick()
    }
}
