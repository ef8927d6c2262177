package wellatra.com.kfashiontiy.utils

import android.content.Context
import app.aws.credentials.SessionCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.ixlenor.falibrary.web.others.oss.OssCredentialResponse
import java.util.Date

class S3ClientProvider {
    companion object {
        /**
         * Held in the companion, so one client and one utility are shared by every instance in the
         * process.
         */
        private var s3Client: AmazonS3Client? = null
        private var transferUtility: TransferUtility? = null
        private var cachedToken: Any? = null
    }

    fun getS3Client(context: Context, response: OssCredentialResponse): AmazonS3Client? {
        // The response is read while no client is cached or its session token differs from the
        // cached one; otherwise the cached client is returned.
        if (s3Client == null || cachedToken != response.credential.securityToken) {
            cachedToken = response.credential.securityToken

            // Date(expiration) reads expiration as milliseconds since the epoch.
            val sessionCredentialsProvider = SessionCredentialsProvider(
                response.credential.accessKeyId,
                response.credential.accessKeySecret,
                response.credential.securityToken,
                Date(response.credential.expiration)
            )

            s3Client = AmazonS3Client(
                sessionCredentialsProvider,
                Region.getRegion(Regions.fromName(response.s3RegionName))
            )
            // Setting: the system property fawholesale.s3.url (e.g. http://127.0.0.1:8080) points the client at that
            // server instead of S3, with path-style addresses (/bucket/key), as the cdnName URLs the app builds are.
            System.getProperty("fawholesale.s3.url")?.let {
                s3Client?.setEndpoint(it)
                s3Client?.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
            }
        }
        return s3Client
    }

    fun getTransferUtility(
        context: Context,
        response: OssCredentialResponse
    ): TransferUtility? {
        if (transferUtility == null || s3Client == null || cachedToken != response.credential.securityToken) {
            // Goes through getS3Client so the utility uses the same cached client.
            var s3Client: AmazonS3Client? = getS3Client(context, response)
            var builder = TransferUtility.builder()
            builder.s3Client(s3Client)
            builder.context(context)
            // Only the context and response from the call that builds it are used.
            transferUtility = builder.build()
        }
        return transferUtility
    }
}
