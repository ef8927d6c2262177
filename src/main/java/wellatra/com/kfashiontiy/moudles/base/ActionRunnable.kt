/*
 * Adapts a Kotlin lambda to Runnable so BaseActivity.postDelayed can post it on a handler.
 */
package wellatra.com.kfashiontiy.moudles.base

internal class ActionRunnable(private val action: ()->Unit) : Runnable {
    override fun run() {
        action()
    }
}
