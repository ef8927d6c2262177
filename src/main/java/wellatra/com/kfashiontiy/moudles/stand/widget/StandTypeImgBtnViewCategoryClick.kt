/*
 * Zero-argument action that reports one fixed stand item to its owning view's click callback.
 */
package wellatra.com.kfashiontiy.moudles.stand.widget

import com.ixlenor.falibrary.entry.stand.KStandItem
import kotlin.jvm.internal.Ref

internal class StandTypeImgBtnViewCategoryClick(private val category: KStandItem,
private val outer: StandTypeImgBtnView,
private val parentInlined: Ref.ObjectRef<*>) : Function0<Unit> {
    override fun invoke() {
        // The listener is looked up at call time rather than captured, so it always uses the
        // view's current callback.
        outer.clickListener.invoke(category)
    }
}
