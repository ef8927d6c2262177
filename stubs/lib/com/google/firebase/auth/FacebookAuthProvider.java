// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served here): FacebookAuthProvider.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new IllegalArgumentException("accessToken must not be empty");
        }
        // Returns a plain AuthCredential, not Firebase's FacebookAuthCredential subclass.
        return new AuthCredential(PROVIDER_ID, accessToken);
    }
}
