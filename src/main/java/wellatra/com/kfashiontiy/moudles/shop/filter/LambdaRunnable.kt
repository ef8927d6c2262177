/*
 * Wraps a no-argument lambda as a Runnable whose run simply invokes it.
 */
package wellatra.com.kfashiontiy.moudles.shop.filter

internal class LambdaRunnable(val callback: Function0<Unit>) : Runnable {
    override fun run() = callback()
}
