/*
 * Adapts a no-argument Kotlin lambda into a Runnable, such as for the popup's handler posts.
 */
package wellatra.com.kfashiontiy.moudles.shop.filter

internal class CallbackRunnable(val callback: Function0<Unit>) : Runnable {
    override fun run() = callback()
}
