// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served here): FederatedAuthProvider.
package com.google.firebase.auth;

/** A provider signed in with through its own web page (Sign in with Apple). */
public abstract class FederatedAuthProvider {
    public abstract String getProviderId();
}
