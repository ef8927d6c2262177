/*
 * A callback that, given a text map, shows a fragment dialog. The dialog's message and positive
 * text are looked up by the keys held in text3 and text2; missing keys give empty strings. The
 * positive action either opens this app's system details settings for result or requests the
 * single permission again, with requestCode in both cases.
 */
package wellatra.com.kfashiontiy.extra

import android.content.Intent
import android.net.Uri
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import java.util.HashMap
import kotlin.jvm.internal.Ref

internal class RequestPermissionDialogCallback(
    private val fragment: Fragment,
    private val text3: Ref.ObjectRef<String>,
    private val text2: Ref.ObjectRef<String>,
    private val skipToSetting: Boolean,
    private val requestCode: Int,
    private val permission: String
) : (HashMap<String, String>) -> Unit {

    override fun invoke(data: HashMap<String, String>) {
        // The Ref elements are read at invoke time, so key changes made after construction take
        // effect.
        val text3 = data[text3.element] ?: ""
        val text2 = data[text2.element] ?: ""
        fragment.createFragmentDialog(
            title = "",
            msg = text3,
            positiveText = text2,
            positive = {
                if (skipToSetting) {
                    val intent = Intent()
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    val uri = Uri.fromParts("package", fragment.activity?.packageName, null)
                    intent.data = uri
                    fragment.activity?.startActivityForResult(intent, requestCode)
                } else fragment.activity?.let {
                    ActivityCompat.requestPermissions(it, arrayOf(permission), requestCode)
                }
            })?.show()
    }
}
