/*
 * Returns s, or the empty string when s is null.
 */
package wellatra.com.kfashiontiy.extra

fun nullToEmpty(s: String?) = s ?: ""
