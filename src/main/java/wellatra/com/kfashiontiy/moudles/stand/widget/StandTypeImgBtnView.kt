/*
 * A LinearLayout that carries a replaceable stand-item click callback, which starts as a no-op.
 */
package wellatra.com.kfashiontiy.moudles.stand.widget

import android.content.Context
import android.widget.LinearLayout

import com.ixlenor.falibrary.entry.stand.KStandItem

class StandTypeImgBtnView protected constructor() : LinearLayout(null as Context?) {
    /**
     * StandTypeImgBtnViewCategoryClick reads this field each time it fires, so assigning a new
     * listener affects clicks that were wired earlier.
     */
    internal var clickListener: ((KStandItem) -> Unit) = StandTypeImgBtnViewClick
}
