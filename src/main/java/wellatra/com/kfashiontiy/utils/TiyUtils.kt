/*
 * Small helpers: title-casing strings and opening a category in one of two screens, chosen by a
 * stored setting.
 */
package wellatra.com.kfashiontiy.utils

import android.content.Context
import app.session.AppKeys
import app.session.StoreHolder
import com.ixlenor.falibrary.entry.KCategory
import wellatra.com.kfashiontiy.moudles.category.CategoryActivity
import wellatra.com.kfashiontiy.moudles.stand.StandActivity

class TiyUtils {

    companion object {
        /**
         * Lowercases, then capitalises each word, e.g. "HELLO wORLD" becomes "Hello World"; null
         * gives "" through upperFirstChar.
         */
        fun normalizeAndCapitalize(s: String?) : String {
            s?.lowercase()?.let {
                return upperFirstChar(it)
            }
            return upperFirstChar(s)
        }

        /**
         * Splits on single spaces, so runs of spaces survive as empty tokens: "a  b" becomes "A
         * B". Only the first letter of each word changes, and null yields "".
         */
        fun upperFirstChar(s:String?)= s?.splitToSequence(" ")?.map {
            if (it.isNotEmpty()) it.replaceRange(0, 1, it[0].uppercaseChar().toString())
            else it
        }?.joinToString(" ")
            ?: ""

        fun openCategory(context: Context, category: KCategory) {
            // The stored flag defaults to true, giving CategoryActivity; false opens StandActivity
            // for the category's standRoomId.
            if (StoreHolder.instance().get(AppKeys.showStandOrActivity, true))
                context.startActivity(CategoryActivity.navigator.newIntent(context, category))
            else
                context.startActivity(StandActivity.createStandRoomIntent(context, category.standRoomId))
        }
    }
}
