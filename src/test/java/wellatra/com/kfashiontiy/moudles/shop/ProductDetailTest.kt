/*
 * Opens ShopActivity with its own intent for a product and colour, then waits until the detail
 * fragment holds the loaded product. The first test reads the page's texts, opens the zoom viewer
 * from the image on screen, switches colour, opens the infos and size-guide dialogs and pushes the
 * cart page from the toolbar. The second test shares the product from the menu and unpacks the
 * nested link in the share sheet's text. `shown` waits for a dialog fragment of the given type and
 * returns the first one found.
 */
package wellatra.com.kfashiontiy.moudles.shop

import android.content.Intent
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixlenor.fawholesale.R
import com.ixlenor.fawholesale.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import wellatra.com.kfashiontiy.moudles.index.IndexCartFragment
import wellatra.com.kfashiontiy.moudles.shop.detail.ProductInfosDialogFragment
import wellatra.com.kfashiontiy.moudles.shop.detail.SizeGuideFragment
import wellatra.com.kfashiontiy.moudles.shop.detail.ZoomScanDialogFragment

/** The product page a list opens (ShopActivity's own intent), and sharing the product from its menu. */
class ProductDetailTest : ServerTest() {

    private fun openProduct(productId: String, colorCode: String): ShopActivity {
        val shop = start<ShopActivity>(ShopActivity.createIntent(app, ShopDetailFragment.ProductDeitailParam(productId, colorCode, false)))
        // The product field stays null until the detail has loaded, so every test waits on it
        // first.
        idleUntil("the product") { detail(shop).product != null }
        return shop
    }

    private fun detail(shop: ShopActivity) = shop.supportFragmentManager.fragments.filterIsInstance<ShopDetailFragment>().first()

    /**
     * Reified so the type's name can label the wait and the is-check can match the type at run
     * time.
     */
    private inline fun <reified T : DialogFragment> shown(shop: ShopActivity): T {
        idleUntil("${T::class.java.simpleName}") { shop.supportFragmentManager.fragments.any { it is T } }
        return shop.supportFragmentManager.fragments.filterIsInstance<T>().first()
    }

    @Test
    fun productPageShowsImagesColoursSizesInfosAndOpensTheCart() {
        val shop = openProduct("p1", "BLUE")
        val page = shop.window.decorView
        val before = texts(page)
        // "5/6" is the image counter, and the assertion message lists every text on the page.
        assertTrue(before.toString(), before.containsAll(listOf("Floral Summer Dress", "SKU:D1001", "US$12.5", "Blue", "S / M / L", "5/6")))

        // the pager opens on the chosen colour's first image; tapping it opens the zoom viewer there
        val pager = page.findViewById<ViewPager>(R.id.product_detail_pager)
        // Blue's first image is at pager index 4, which the counter shows as 5 of 6.
        assertEquals(4, pager.currentItem)
        (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.currentItem * pager.width }.performClick()
        val zoom = shown<ZoomScanDialogFragment>(shop)
        assertTrue(texts(zoom.requireView()).contains("5/6"))
        zoom.dismissAndClearCache()

        // another colour: its name, its sizes
        val colours = page.findViewById<RecyclerView>(R.id.prodcut_detail_color_recycler)
        // The colour at adapter position 0 is Red, which the next wait checks for.
        colours.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.product_detail_color_item_rl).performClick()
        idleUntil("the red colour") { texts(page).contains("Red") }

        page.findViewById<View>(R.id.f_shop_product_detail_view).performClick()
        val infos = shown<ProductInfosDialogFragment>(shop).requireView()
        idleUntil("the product's properties") { texts(infos).containsAll(listOf("Material:", "Cotton")) }

        page.findViewById<View>(R.id.f_shop_product_detail_guide).performClick()
        val guide = shown<SizeGuideFragment>(shop).requireView()
        idleUntil("the size chart") { texts(guide).contains("Size chart") }

        // the toolbar's cart button pushes the cart page
        page.findViewById<Toolbar>(R.id.base_toolbar).menu.findItem(Menu.FIRST).actionView!!.performClick()
        idleUntil("the cart page") { shop.supportFragmentManager.fragments.any { it is IndexCartFragment && it.isResumed } }
    }

    @Test
    fun shareHandsTheProductLinkToTheShareSheet() {
        val shop = openProduct("p2", "BLACK")
        // Menu.FIRST + 1 is the share item.
        shop.findViewById<Toolbar>(R.id.base_toolbar).menu.performIdentifierAction(Menu.FIRST + 1, 0)
        val chooser = started(shop)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text holds the link after its first newline. substringAfter returns the whole
        // text when there is no newline.
        val link = android.net.Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT)!!.substringAfter("\n"))
        assertEquals("link.shop.example", link.host)
        // The outer link's link parameter is itself a URL, and the product id and colour code are
        // read from it.
        val deep = android.net.Uri.parse(link.getQueryParameter("link"))
        assertEquals("p2", deep.getQueryParameter("productId"))
        assertEquals("BLACK", deep.getQueryParameter("colorCode"))
    }
}
