/*
 * Adapts a Kotlin lambda to Runnable for posting from a fragment.
 */
package wellatra.com.kfashiontiy.moudles.base

internal class FragmentActionRunnable(private val action: ()->Unit) : Runnable {
    override fun run() {
        action()
    }
}
