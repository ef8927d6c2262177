/*
 * Declares a title accessor for the product detail screens and keeps no state of its own.
 */
package wellatra.com.kfashiontiy.moudles.shop.detail

class DetailTitleProvider {

    fun getTitle(): String = throw NullPointerException()
}
