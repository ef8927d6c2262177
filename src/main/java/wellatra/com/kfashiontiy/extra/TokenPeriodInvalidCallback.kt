/*
 * Wraps an action so it runs only when invoked with true.
 */
package wellatra.com.kfashiontiy.extra

internal class TokenPeriodInvalidCallback(private val next: () -> Unit) : (Boolean) -> Unit {

    override fun invoke(refresh: Boolean) {
        if (refresh) {
            next()
        }
    }
}
