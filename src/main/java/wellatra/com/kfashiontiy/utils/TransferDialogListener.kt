/*
 * Listens to an S3 transfer, showing a loading dialog while it is in progress and reporting the
 * outcome to a callback together with the transfer's path. State changes drive the dialog:
 * IN_PROGRESS builds and shows it, while completion, cancel, failure and errors call the listener
 * and then close it. onProgressChanged turns byte counts into a percentage for a DonutProgress
 * view.
 */
package wellatra.com.kfashiontiy.utils

import android.content.Context
import android.view.LayoutInflater
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.ixlenor.fawholesale.R
import com.github.lzyzsd.circleprogress.DonutProgress
import i.a.a.d.dialog.LoadingDialog
import java.text.DecimalFormat

/**
 * context may be null, in which case no dialog is built and progress updates are ignored; visible
 * decides whether the dialog stays on screen.
 */
class TransferDialogListener(
        private val context: Context?,
        private val listener: (Boolean, TransferState, String) -> Unit,
    private var visible: Boolean,
    private val path: String) : TransferListener {

	private var progressDialog: LoadingDialog? = null
	/**
	 * Inflated on first progress update from base_schedule_loading, whose root must be a
	 * DonutProgress or the cast throws.
	 */
	private val progressView: DonutProgress by lazy {
		LayoutInflater.from(context).inflate(R.layout.base_schedule_loading, null) as DonutProgress
	}

	private fun dismissDialog() {
		progressDialog?.dismiss()
	}

	private fun notifyListener(b: Boolean, state: TransferState) {
		// The listener runs before the dialog is closed.
		listener(b, state, path)
		dismissDialog()

	}

	/**
	 * Builds a new dialog on every call after closing the previous one, and keeps only the latest
	 * for dismissDialog. With visible false it is shown and dismissed at once.
	 */
	private fun showDialog(): LoadingDialog? {
		if (context == null) {
			return null
		}
		progressDialog?.dismiss()
		LoadingDialog.Builder(context)
			.setCancelable(true)
			.setSize(80f, 80f)
			.build().let {
				progressDialog = it
			}
		progressDialog?.show()
		if (visible) {
			progressDialog?.show()
		}else{
			progressDialog?.dismiss()
		}
		return progressDialog
	}

	/**
	 * Every IN_PROGRESS notification rebuilds the dialog through showDialog.
	 */
	override fun onStateChanged(id: Int, state: TransferState?) {
		when (state) {
			TransferState.IN_PROGRESS -> {
				showDialog()
			}

			TransferState.COMPLETED -> {
				notifyListener(true, TransferState.COMPLETED)
			}

			TransferState.CANCELED,

			TransferState.FAILED -> {
				notifyListener(false, state)
			}


			else -> {
				dismissDialog()

			}

		}
	}

	override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
		if (context == null) {
			return
		}
		// Subtracts one from any positive value, so 50 of 200 bytes gives 25, shown as "24%". With
		// bytesTotal 0 the float division gives NaN or infinity rather than throwing.
		val donePrecent = bytesCurrent * 1f / (bytesTotal * 1f) * 100
		val pg: String = DecimalFormat("##0").format(if (donePrecent > 0) {
			donePrecent- 1
		} else {
			donePrecent
		})
		val pgValue = if (donePrecent > 0) {
			donePrecent- 1
		} else {
			donePrecent
		}

		this.progressView.progress = pgValue
		this.progressView.text = "$pg%"

	}

	/**
	 * Reported to the listener as FAILED, after the dialog is dismissed.
	 */
	override fun onError(id: Int, ex: Exception) {
		dismissDialog()
		listener.invoke(false, TransferState.FAILED, path)
	}


}
