/*
 * Uploads an image to an S3 bucket described by an OssCredentialResponse. uploadToS3 is the entry
 * point: on the activity's lifecycle scope it takes the given file path, or copies the Uri's
 * content into a local file, compresses it, and names it with a timestamp plus a random number. It
 * builds the public URL from the same folder and name, wraps the caller's callback in a
 * TransferDialogListener, and passes everything to uploadFile. uploadFile sets the cache and
 * content-type metadata and starts the transfer under the key folder/fileName. A null activity
 * makes uploadToS3 do nothing.
 */
package wellatra.com.kfashiontiy.utils

import android.app.Activity
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.services.s3.model.ObjectMetadata
import com.ixlenor.falibrary.utils.FileUtils
import com.ixlenor.falibrary.web.others.oss.OssCredentialResponse
import id.zelory.compressor.Compressor
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OssUtils {
    companion object {

        //         * 生成文件名
        private fun generateFileName(): String {
            // The name is a 14-digit second-resolution timestamp followed by a five-digit number:
            // nextDouble is in [0,1), so the value * 90000 + 10000 truncates to 10000..99999.
            val random = Random()
            return SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + (random.nextDouble() * 90000 + 10000).toInt()
        }

        //         * 获取mime type
        fun getMimeType(suffix: String): String {
            // The suffix must include the leading dot. Any other suffix, including ".jpg" or a
            // bare ".", falls back to image/jpeg.
            when {
                ".png".equals(suffix, ignoreCase = true) -> return "image/png"
                ".gif".equals(suffix, ignoreCase = true) -> return "image/gif"
                ".ico".equals(suffix, ignoreCase = true) -> return "image/x-icon"
            }
            return "image/jpeg"
        }


        //         * 上传到亚马逊s3
        fun uploadFile(activity: Activity, response: OssCredentialResponse, fileName: String, file: File, stateListener: TransferListener) {
            val s3Client = S3ClientProvider()
            // If no TransferUtility comes back, the safe calls below skip the upload and the
            // listener is never attached.
            val transferUtility = s3Client.getTransferUtility(activity, response)
            val meta = ObjectMetadata()
            // 2592000 seconds is 30 days (30 * 86400).
            meta.cacheControl = "max-age=2592000"
            val fileTyp = "." + file.extension
            meta.contentType = getMimeType(fileTyp)
            // This key must match the path appended to cdnName in uploadToS3, or the returned URL
            // will not point at the object.
            val key = response.folder + "/" + fileName
            val transferObserver = transferUtility?.upload(
                response.bucketName,
                key,
                file,
                meta
            )
            transferObserver?.setTransferListener(stateListener)
        }


        fun uploadToS3(activity: Activity?, response: OssCredentialResponse, uri: Uri, listener: (isSuccess: Boolean, state: TransferState?, aliUrl: String) -> Unit, isShowProgress: Boolean = true, filePath: String = "") {
            if (activity != null) {
                // This file is used only when no filePath is given; the Uri's bytes are copied
                // into it on the IO dispatcher.
                var actFile = FileUtils.getPicturesPath(activity) + "compress.jpg"
                (activity as AppCompatActivity).lifecycleScope.launch {
                    //压缩图片
                    val srcFile = if (filePath.isNotEmpty()) File(filePath) else withContext(Dispatchers.IO) {
                        File(actFile).also { f ->
                            activity.contentResolver.openInputStream(uri)?.use { input -> f.outputStream().use { input.copyTo(it) } }
                        }
                    }
                    // Compressor.compress suspends, so it runs inside this coroutine.
                    val compressedImageFile = Compressor.compress(activity, srcFile)
                    val fileName = generateFileName() + ".jpg"
                    // cdnName is joined to folder/fileName with no separator added.
                    val aliUrl = response.cdnName + response.folder + "/" + fileName
                    var l= TransferDialogListener(activity, listener, isShowProgress, aliUrl)
                    uploadFile(activity, response, fileName, compressedImageFile, l)
                }

            }
        }





    }
}
