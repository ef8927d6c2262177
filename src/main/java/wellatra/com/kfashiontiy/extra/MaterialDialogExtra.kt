/*
 * Builds and shows alert dialogs from a Context or a Fragment. createBaseDialog is the common
 * builder, and createFragmentDialog wraps it by returning null when yContextNull() is true and by
 * filling in a blank cancel label. Most show helpers first pass the message through
 * TranslationCaches.smallCache.translateText, then build and show the dialog inside the callback.
 * createInputDialog and showListDialog build directly with MaterialAlertDialogBuilder.
 */
package wellatra.com.kfashiontiy.extra

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.ixlenor.fawholesale.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

fun Context.createBaseDialog(
  title: String = "",
  msg: String = "",
  negativeText: String = getStringRes(R.string.y_cancel),
  positiveText: String = "",
  positive: (AlertDialog) -> Unit = {},
  negative: (AlertDialog) -> Unit = {}
): AlertDialog {
  return AlertDialog.Builder(this, R.style.ThemeOverlay_App_MaterialAlertDialog).apply {
    setTitle(title)
    setMessage(msg)
    // Button callbacks receive a DialogInterface, so it is cast back to the AlertDialog this
    // builder creates.
    setPositiveButton(positiveText) { di, _ -> positive(di as AlertDialog) }
    setNegativeButton(negativeText) { di, _ -> negative(di as AlertDialog) }
  }.create()
}

fun Fragment.createFragmentDialog(
  title: String = "",
  msg: String = "",
  negativeText: String = getStringById(R.string.y_cancel),
  positiveText: String = "",
  positive: (AlertDialog) -> Unit = {},
  negative: (AlertDialog) -> Unit = {}
): AlertDialog? {
  if (yContextNull()) return null
  // An explicit empty label is replaced as well as the default one. For example,
  // showPositiveTextDialog passes "", so the negative button still reads the y_cancel string.
  val neText = if (negativeText.isEmpty()) getStringById(R.string.y_cancel) else negativeText
  val context = requireContext()
  return context.createBaseDialog(
    title, msg, neText, positiveText, positive, negative
  )
}

fun Context.createInputDialog(
  title: String = "",
  msg: String = "",
  innerView: View? = null,
  negativeText: String = getStringRes(R.string.y_cancel),
  positiveText: String = "",
  positive: (AlertDialog) -> Unit,
  negative: (AlertDialog) -> Unit = {},
  dismiss: (AlertDialog) -> Unit = {}
): AlertDialog {
  val materialDialog = MaterialAlertDialogBuilder(this)
    .setTitle(title)
    .setMessage(msg.ifEmpty { null })
    .setView(innerView)
    .setPositiveButton(positiveText.uppercase()) { di, _ -> positive(di as AlertDialog) }
    .setNegativeButton(negativeText.uppercase()) { di, _ -> negative(di as AlertDialog) }.create()

  // The listener runs on every dismissal, including the automatic one after either button is
  // pressed.
  materialDialog.setOnDismissListener { dismiss(materialDialog as AlertDialog) }
  return materialDialog as AlertDialog
}

fun Context.showListDialog(
  title: String = "",
  positiveText: String = getStringOrEmpty(R.string.y_close),
  items: Array<String>,
  select: (AlertDialog, which: Int) -> Unit
) {
  MaterialAlertDialogBuilder(this)
    .setTitle(title)
    .setPositiveButton(positiveText, DismissClickListener)
    .setItems(items) { di, i -> select(di as AlertDialog, i) }
    .create().show()
}

// Translates the message first, then shows it with a close button
fun Fragment.showCloseDialog(msg: String, closeText: String = getStringOrEmpty(context, R.string.y_close)) {
  TranslationCaches.smallCache.translateText(msg) {
    // If the translation result is null, no dialog is shown.
    it ?: return@translateText
    val dialog = createFragmentDialog(
      "", it, closeText, "", {}
    ) {}
    dialog?.show()
  }
}

// Translates the message first, then shows it with the given negative button
fun BaseFragment.showNegativeTextDialog(
  msg: String,
  negativeText: String,
  negative: (AlertDialog) -> Unit = {}
) {
  TranslationCaches.smallCache.translateText(msg) {
    it ?: return@translateText
    val dialog = createFragmentDialog(
      "", it, negativeText, "", {}, negative
    )
    dialog?.show()
  }
}

fun BaseFragment.showPositiveTextDialog(
  msg: String,
  positiveText: String,
  canTranslate: Boolean = true,
  positive: (AlertDialog) -> Unit
) {
  if (canTranslate) {
    TranslationCaches.smallCache.translateText(msg) {
      it ?: return@translateText
      val dialog = createFragmentDialog(
        "", it, "", positiveText, positive
      ) {}
      dialog?.show()
    }
  } else {
    // With translation disabled, msg is shown as given and right away, not in a callback.
    val dialog = createFragmentDialog("", msg, "", positiveText, positive) {}
    dialog?.show()
  }
}

fun Fragment.showUnknownErrorDialog() {
  val unknowMessage = getStringById(R.string.y_error_msg)
  // The error text goes through showCloseDialog, so it is translated too.
  showCloseDialog(unknowMessage)
}

// Translates the message first, then shows it alone
fun Fragment.showTranslatedMessageDialog(msg: String) {
  TranslationCaches.smallCache.translateText(msg) {
    it ?: return@translateText
    val dialog = createFragmentDialog("", it, "", "", {}) {}
    dialog?.show()
  }
}

/**
 * The explicit JVM name keeps this static function from clashing with the extension above, which
 * compiles to the same showUnknownErrorDialog(Fragment) signature.
 */
@JvmName("showUnknownErrorDialogOf")
fun showUnknownErrorDialog(fragment: Fragment) = fragment.showUnknownErrorDialog()
