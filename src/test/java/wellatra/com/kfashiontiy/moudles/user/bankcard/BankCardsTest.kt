/*
 * Works the bank card screens reached from the Me tab against the test server: openCards signs in
 * and opens the card list in a UserActivity, and openAddForm opens the add form on top of it. One
 * test adds a card, edits it from its row and deletes it, checking the formatted fields, the
 * server's copy and the list after each step. The other checks that a bad number and a past expiry
 * are refused before any request is sent.
 */
package wellatra.com.kfashiontiy.moudles.user.bankcard

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SwipeLayout
import com.ixlenor.fawholesale.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import wellatra.com.kfashiontiy.moudles.index.MeTabTest
import wellatra.com.kfashiontiy.moudles.user.UserActivity

class BankCardsTest : MeTabTest() {

    @Test
    fun addEditAndDeleteABankCardFromTheMeTab() {
        val (user, list) = openCards()
        val form = openAddForm(user)
        form.fullNameET.setText("Ann Lee")
        type(form.cardNumberET, "4242424242424242")
        type(form.periodET, "1239")
        // Typed key by key, the fields format as they go: 16 digits gain a space after every
        // fourth, and 1239 becomes 12/39.
        assertEquals("4242 4242 4242 4242", form.cardNumberET.text.toString())
        assertEquals("12/39", form.periodET.text.toString())
        form.requireView().findViewById<View>(R.id.bankcard_save).performClick()
        idleUntil("the saved card in the list") { user.topFragment === list && list.cards.size == 1 }
        val saved = server.bankCards("ann@example.com")[0].asJsonObject
        // The server keeps the number and the period as formatted, spaces and slash included.
        assertEquals("4242 4242 4242 4242", saved["cardNumber"].asString)
        assertEquals("12/39", saved["cardValidPeriod"].asString)
        val listView = list.requireView().findViewById<RecyclerView>(R.id.bank_card_list_recylerview)
        idleUntil("the card row") { row(listView, "Ann Lee") != null }

        row(listView, "Ann Lee")!!.findViewById<SwipeLayout>(R.id.bank_card_item).surfaceView.performClick()
        val edit = topOf<BankCardModifyFragment>(user)
        assertEquals("12/39", edit.periodET.text.toString())
        edit.fullNameET.setText("Ann Smith")
        edit.requireView().findViewById<View>(R.id.bankcard_save).performClick()
        idleUntil("the updated card") { server.bankCards("ann@example.com")[0].asJsonObject["cardHolderName"].asString == "Ann Smith" }
        idleUntil("the list again") { user.topFragment === list && row(listView, "Ann Smith") != null }

        row(listView, "Ann Smith")!!.findViewById<View>(R.id.bankcard_item_delete).performClick()
        idleUntil("the deleted card") { list.cards.isEmpty() && listView.childCount == 0 }
        assertEquals(0, server.bankCards("ann@example.com").size())
    }

    @Test
    fun aCardNumberFailingLuhnAndAPastExpiryAreRefused() {
        val (user, _) = openCards()
        val form = openAddForm(user)
        form.fullNameET.setText("Ann Lee")
        // Luhn check: from the right, the eight undoubled 2s give 16 and the eight doubled 4s give
        // 8 each, 64, so 4242424242424242 sums to 80; ending in 1 gives 79, not a multiple of 10.
        type(form.cardNumberET, "4242424242424241")
        type(form.periodET, "0120")
        form.requireView().findViewById<View>(R.id.bankcard_save).performClick()
        idleFor(300)
        assertNotNull(form.cardNumberET.error)
        assertNotNull(form.periodET.error)
        // Both errors come from the form itself: no add request reached the server.
        assertFalse("user/safeAddBankCard" in server.requests())
        assertEquals(0, server.bankCards("ann@example.com").size())
    }

    private fun openCards(): Pair<UserActivity, BankCardListFragment> {
        signIn()
        val index = openMeTab()
        index.findViewById<View>(R.id.user_bankcards).performClick()
        val user = followStart<UserActivity>(index)
        return user to topOf<BankCardListFragment>(user)
    }

    private fun openAddForm(user: UserActivity): BankCardModifyFragment {
        user.findViewById<View>(R.id.bank_card_add).performClick()
        return topOf(user)
    }

    /** Types the text one key at a time, as the keyboard does, so the field's watchers see each key. */
    private fun type(field: EditText, text: String) {
        field.requestFocus()
        text.forEach { field.text.append(it) }
    }
}
