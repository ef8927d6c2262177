/*
 * Do-nothing stand-item callback, used as StandTypeImgBtnView's default listener.
 */
package wellatra.com.kfashiontiy.moudles.stand.widget

import com.ixlenor.falibrary.entry.stand.KStandItem

internal object StandTypeImgBtnViewClick : Function1<KStandItem, Unit> {
    override fun invoke(item: KStandItem) {
    }
}
