/*
 * Stand-item callback that ignores every item it receives, shared as a single instance.
 */
package wellatra.com.kfashiontiy.moudles.stand.widget

import com.ixlenor.falibrary.entry.stand.KStandItem

internal object StandTypeViewPagerClick : Function1<KStandItem, Unit> {
    override fun invoke(item: KStandItem) {
    }
}
