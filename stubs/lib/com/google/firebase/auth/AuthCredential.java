// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served here): AuthCredential.
package com.google.firebase.auth;

/** What a provider gave the app to sign in with (a Google id token, a Facebook access token). */
public class AuthCredential {
    private final String provider;
    private final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }

    public String getSignInMethod() {
        return provider;
    }

    String getToken() {
        return token;
    }
}
