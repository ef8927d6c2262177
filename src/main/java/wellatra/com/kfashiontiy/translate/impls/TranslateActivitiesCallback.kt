/*
 * Adapts a (success, text) callback. It splits comma-joined translated text and writes each part
 * as the title of the activity at the same index, then passes success and the same activity list
 * to the listener.
 */
package wellatra.com.kfashiontiy.translate.impls

import com.ixlenor.falibrary.entry.KActivity

internal class TranslateActivitiesCallback(
    private val activities: List<KActivity>,
    private val listener: (Boolean, List<KActivity>) -> Unit,
) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, ttext: String) {
        // For example, "Sale,New" gives two parts; a comma inside one translated title raises the
        // count and leaves every title unchanged.
        val list = listOf<String>(
            *ttext.split(",").toTypedArray()
        )
        // Needs one part per activity; otherwise the titles are left as they are.
        if (list.size == activities.size) {
            activities.forEachIndexed { index, ac ->
                ac.activityTitle = list[index]
            }
        }

        // Called even on failure or a count mismatch, with the list in whatever state it is in.
        listener.invoke(success, activities)
    }
}
