/*
 * Adapts a no-argument lambda to Runnable; run just invokes it.
 */
package wellatra.com.kfashiontiy.moudles.shop.widgets

internal class ActionRunnable constructor(private val action: () -> Unit) : Runnable {

    override fun run() {
        action.invoke()
    }
}
