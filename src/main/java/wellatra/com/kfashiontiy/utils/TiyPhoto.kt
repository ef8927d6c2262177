/*
 * Lets a fragment obtain an image from the gallery or the camera, optionally cropped square with
 * UCrop, and hands the resulting Uri to a caller-supplied callback. Both entry points first
 * request CAMERA and WRITE_EXTERNAL_STORAGE through PermissionX. Only once both are granted do
 * they record the crop choice and launch the picker or camera for a result. The host fragment must
 * forward its onActivityResult to this class, which resolves the Uri and then either starts a crop
 * or delivers it; a crop result comes back through that same method under UCrop.REQUEST_CROP. The
 * crop flag and camera file live in the companion object, so they are shared by every caller and
 * assume one request at a time.
 */
package wellatra.com.kfashiontiy.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.ixlenor.falibrary.apks.AppSettings
import com.ixlenor.falibrary.utils.FileUtils
import com.ixlenor.fawholesale.R
import com.yalantis.ucrop.UCrop
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam
import com.permissionx.guolindev.callback.ForwardToSettingsCallback
import com.permissionx.guolindev.callback.RequestCallback
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.showToast
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.extra.showUnknownErrorDialog
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import java.io.File

class TiyPhoto {

    companion object {
        /**
         * The two request codes tell onActivityResult which launch a result belongs to, so they
         * must differ from each other and from UCrop.REQUEST_CROP.
         */
        val pickRequestCode: Int = 8755
        val cameraRequestCode: Int = 8738


        /**
         * The FileProvider authority used for content Uris to the camera file; it has to match a
         * provider declared for the app.
         */
        val authority = AppSettings.accessor.providerAuthority


        /**
         * Supplies no explanation dialog when PermissionX would offer a rationale for denied
         * permissions.
         */
        private object NoOpDenyListener : ExplainReasonCallbackWithBeforeParam {
            override fun onExplainReason(scope: ExplainScope, deniedList: MutableList<String>, doNotAskAgain: Boolean) {
            }
        }

        /**
         * Holds only a relative placeholder until takePhotoFromCamera or resolvePickedUri points
         * it at tiyPhoto.jpg in the pictures directory.
         */
        var tempCropFile = File("tempCrop.jpg")
        /**
         * Set when a pick or capture is launched and read later in onActivityResult, so a second
         * launch before the first result overwrites it.
         */
        var crop: Boolean = false

        /**
         * Runs action only when every requested permission is granted; any denial ends in a
         * translated toast instead.
         */
        private fun requestPermissions(fragment: Fragment, action: () -> Unit) {
            PermissionX.init(fragment)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason(NoOpDenyListener)
                .onForwardToSettings(object : ForwardToSettingsCallback {
                    override fun onForwardToSettings(scope: ForwardScope, deniedList: MutableList<String>) {
                        // The dialog is shown only after translation returns; the callback map is
                        // keyed by the English source strings, and orEmpty covers a missing
                        // translation.
                        TranslationCaches.smallCache.translateList(
                            listOf(
                                "ALLOW",
                                "Dear, to get started, we need access to your phone"
                            )
                        ) {
                            scope.showForwardToSettingsDialog(
                                deniedList,
                                it["Dear, to get started, we need access to your phone"].orEmpty(),
                                it["ALLOW"].orEmpty(),
                                fragment.getStringById(R.string.y_cancel)
                            )
                        }
                    }
                })
                .request(object : RequestCallback {
                    override fun onResult(allGranted: Boolean, deniedList: MutableList<String>, neverAskList: MutableList<String>) {
                        if (allGranted) {
                            action()
                        } else {
                            // Nothing is shown when translation yields null.
                            TranslationCaches.smallCache.translateText("Dear,you denied the permission") {
                                if (it != null) fragment.showTranslatedToast(it)
                            }
                        }
                    }
                })
        }

        /**
         * Crops to a 1:1 square no larger than 200 by 200 pixels at quality 90. Output always goes
         * to the same tiyCrop.jpg, so each crop overwrites the last. Passing the fragment to start
         * sends the crop result to that fragment's onActivityResult. Any exception here is caught
         * and shown as a generic toast.
         */
        private fun startCrop(activity: Activity, uri: Uri, fragment: Fragment) {
            try {
                val options = UCrop.Options()
                options.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                options.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark))
                options.setActiveControlsWidgetColor(ContextCompat.getColor(activity, R.color.y_white))
                options.setToolbarWidgetColor(ContextCompat.getColor(activity, R.color.y_white))
                options.setHideBottomControls(true)
                options.setCompressionQuality(90)
                val destUri = File(FileUtils.getPicturesPath(activity) + "/tiyCrop.jpg")

                // createNewFile throws IOException when the parent directory is missing, which
                // lands in the catch below.
                if (!destUri.exists()) {
                    destUri.createNewFile()
                }
                val uCrop = UCrop.of(uri, Uri.fromFile(destUri))
                    .withAspectRatio(1f, 1f)
                    .withMaxResultSize(200, 200)
                    .withOptions(options)
                uCrop.start(activity, fragment)

            } catch (e: Exception) {
                e.printStackTrace()
                activity.showToast("Something was wrong.")
            }
        }

        /**
         * ACTION_PICK over external image content returns the chosen image's Uri in the result
         * intent's data.
         */
        fun choosePhotoFromLibrary(baseFragment: Fragment,  isCrop: Boolean) {
            requestPermissions(baseFragment) {
                Companion.crop = isCrop
                val getIntent = Intent(Intent.ACTION_PICK)
                getIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                baseFragment.startActivityForResult(getIntent, pickRequestCode)
            }
        }

        fun takePhotoFromCamera(baseFragment: Fragment, isCrop: Boolean) {
            requestPermissions(baseFragment) {
                Companion.crop = isCrop
                // The camera writes the full-size picture to this fixed file; resolvePickedUri
                // rebuilds the same path instead of relying on this assignment.
                tempCropFile = File(FileUtils.getPicturesPath(baseFragment.context) + "/tiyPhoto.jpg")
                if (!tempCropFile.parentFile.exists()) {
                    tempCropFile.parentFile.mkdirs()
                }
                val mIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val context = baseFragment.context
                    // With no context the intent goes out without an output location.
                    if (context != null) {
                        val contentUri = FileProvider.getUriForFile(context, authority, tempCropFile)
                        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
                        mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        mIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    }
                } else {
                    mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempCropFile))
                }
                baseFragment.startActivityForResult(mIntent, cameraRequestCode)
            }
        }

        fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?,
            fragment: Fragment, body: (Uri) -> Unit
        ) {

            // A failed crop shows an error; other cancelled or failed results are ignored.
            if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
                fragment.showUnknownErrorDialog()
                return
            }
            // This check must come after the crop-error test, because UCrop.RESULT_ERROR is not
            // RESULT_OK and would otherwise be dropped silently here.
            if (resultCode != Activity.RESULT_OK) {
                return
            }

            if (requestCode == pickRequestCode || requestCode == cameraRequestCode) {
                val activity = fragment.activity
                // A fragment no longer attached to an activity drops the result without feedback.
                if (activity != null) {
                    val fromCamera = requestCode == cameraRequestCode
                    val safeUri = resolvePickedUri(fromCamera, data, activity)
                    if (safeUri == null) {
                        fragment.showUnknownErrorDialog()
                    } else {
                        // When crop is set, body runs later with the cropped Uri, once the crop
                        // result arrives under UCrop.REQUEST_CROP.
                        if (crop) {
                            startCrop(activity, safeUri, fragment)
                        } else {
                            body.invoke(safeUri)
                        }
                    }
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                if (data != null) {
                    body.invoke(UCrop.getOutput(data))
                }
            }
        }

        /**
         * For the camera it returns the Uri of tiyPhoto.jpg, a content Uri from API 24
         * (VERSION_CODES.N, the same cutoff takePhotoFromCamera uses) and a file Uri below. For
         * the gallery it returns the intent's data Uri. It yields null when the gallery result
         * carries no data.
         */
        private fun resolvePickedUri(
            fromCamera: Boolean,
            data: Intent?,
            activity: Activity
        ): Uri? {
            val safeUri = if (fromCamera) {
                tempCropFile = File(FileUtils.getPicturesPath(activity) + "/tiyPhoto.jpg")
                if (Build.VERSION.SDK_INT >= 24) {
                    FileProvider.getUriForFile(activity, authority, tempCropFile)
                } else {
                    val path = tempCropFile.absolutePath
                    // Below API 24, an empty path falls back first to the intent's data Uri and
                    // then to the thumbnail bitmap in the "data" extra, which is inserted into
                    // MediaStore so it gets a Uri.
                    if (path == null || path.isEmpty()) {
                        val uri = data?.data
                        uri ?: run {
                            val extras = data?.extras
                            if (extras != null) {
                                val bitmap = extras.get("data") as Bitmap
                                val path =
                                    MediaStore.Images.Media.insertImage(
                                        activity.contentResolver,
                                        bitmap,
                                        null,
                                        null
                                    )
                                Uri.parse(path)
                            } else null
                        }

                    } else {
                        Uri.fromFile(File(path))

                    }
                }
            } else {
                data?.data
            }
            return safeUri
        }
    }
}
