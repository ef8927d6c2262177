/*
 * Checks the Me tab's language and currency settings. Choosing French saves that locale even
 * though no translation is turned on. Choosing EUR changes the currency row's label and the prices
 * on the home list. The currency test first reads a dollar price off the home product list,
 * switches currency on the Me tab, then returns to the home tab and compares the prices.
 */
package wellatra.com.kfashiontiy.moudles.index

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixlenor.fawholesale.R
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import com.zeugmasolutions.localehelper.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import wellatra.com.kfashiontiy.moudles.category.CategoryInnerFragment
import wellatra.com.kfashiontiy.translate.TTranslateUtils
import wellatra.com.kfashiontiy.widgets.setting.MoSettingTextView

class LanguageAndCurrencyTest : MeTabTest() {

    /** No translation pack can be had here: the language is still applied and saved, and the texts stay in English. */
    @Test
    fun chooseALanguageWithoutItsTranslationPack() {
        val index = openMeTab()
        index.findViewById<View>(R.id.user_language).performClick()
        pickFromList("Français")
        // Picking a language shows a tip dialog; the choice is checked only after its positive
        // button is pressed.
        idleUntil("the language tip") { (ShadowDialog.getLatestDialog() as AlertDialog).isShowing }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(300)
        // LocaleHelper must report the chosen fr locale, while needTranslation stays false.
        assertEquals("fr", LocaleHelper.getLocale(app).language)
        assertFalse(TTranslateUtils.needTranslation)
    }

    @Test
    fun chooseACurrencyAndSeePricesInIt() {
        val index = openApp()
        val home = index.supportFragmentManager.fragments.filterIsInstance<CategoryInnerFragment>().first()
        val products = home.requireView().findViewById<RecyclerView>(R.id.index_activity_recycler)
        (home.requireView().findViewById<MagicIndicator>(R.id.magic_indicator).navigator as CommonNavigator).getPagerTitleView(1).let { (it as View).performClick() }
        idleUntil("the products") { products.adapter!!.itemCount > 5 }
        products.scrollToPosition(5)
        idleUntil("a price in dollars") { dollars(products) != null }
        val usd = dollars(products)!!

        index.findViewById<BottomNavigationView>(R.id.bottombar_google).selectedItemId = R.id.index_bottom_user
        index.findViewById<View>(R.id.user_currency).performClick()
        pickFromList("EUR")
        // The currency row's description must read "EUR - €" straight after the pick.
        assertEquals("EUR - €", index.findViewById<MoSettingTextView>(R.id.user_currency).descTextView.text.toString())

        index.findViewById<BottomNavigationView>(R.id.bottombar_google).selectedItemId = R.id.index_bottom_home
        // the list is rebound when the tab shows again; the user scrolls back down to the products
        passTime(100)
        products.scrollToPosition(5)
        idleUntil("the prices in euros") { price(products, "€") != null }
        // The euro price must equal the dollar price times 0.92, to within 0.006: a US$10.0 price
        // should show as about €9.2.
        assertEquals(usd * 0.92, price(products, "€")!!, 0.006)
        // No dollar price may remain anywhere in the list.
        assertEquals(null, dollars(products))
    }

    /**
     * US$ is tried before $, since "US$12.0" does not start with "$". price cuts off the sign,
     * then cuts at the first space: "US$12.5 x" gives 12.5, and a non-number after the sign throws
     * NumberFormatException.
     */
    private fun dollars(list: RecyclerView) = price(list, "US$") ?: price(list, "$")

    /** The first price shown in the list in this currency sign, or null. */
    private fun price(list: RecyclerView, sign: String): Double? =
        texts(list).firstOrNull { it.startsWith(sign) }?.substring(sign.length)?.substringBefore(" ")?.toDouble()
}
