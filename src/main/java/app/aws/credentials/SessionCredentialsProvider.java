/*
 * Gives the AWS SDK session credentials fixed at construction: the constructor fills a Cognito
 * Credentials holder, and each getCredentials call copies its access key, secret key and session
 * token into a new BasicSessionCredentials.
 */
package app.aws.credentials;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.cognitoidentity.model.Credentials;

import java.util.Date;

// Supplies fixed session credentials given at construction.
public class SessionCredentialsProvider implements AWSCredentialsProvider {

    Credentials credentials;

    public SessionCredentialsProvider(String accessKey, String secretKey,
                                      String sessionToken, Date expiration) {
        // The expiration is stored in the holder, but getCredentials never reads it.
        credentials = new Credentials();
        // Each with-setter returns the same holder, so this chain fills one object.
        credentials.withAccessKeyId(accessKey).withSecretKey(secretKey)
                .withSessionToken(sessionToken).withExpiration(expiration);
    }

    @Override
    public AWSCredentials getCredentials() {
        return new BasicSessionCredentials(credentials.getAccessKeyId(),
          credentials.getSecretKey(), credentials.getSessionToken()
        );
    }

    // The credentials are fixed, so there is nothing to refresh.
    @Override
    public void refresh() {
    }
}
