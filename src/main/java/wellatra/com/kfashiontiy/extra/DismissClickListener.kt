/*
 * Click listener that simply dismisses whichever dialog was clicked.
 */
package wellatra.com.kfashiontiy.extra

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
  override fun onClick(di: DialogInterface, i: Int) {
    di.dismiss()
  }
}
