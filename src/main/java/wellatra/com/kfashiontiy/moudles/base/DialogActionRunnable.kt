/*
 * Adapts a Kotlin lambda to Runnable for BaseDialogFragment.postDelayed.
 */
package wellatra.com.kfashiontiy.moudles.base

internal class DialogActionRunnable(private val action: ()->Unit) : Runnable {
    override fun run() {
        action()
    }
}
