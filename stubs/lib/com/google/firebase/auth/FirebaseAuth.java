// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served here): FirebaseAuth.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * There is no sign-in service here: by itself every sign-in fails, so nobody gets signed in.
 * Only a test's own call makes one succeed, by setting {@link #testAccount}: while it is set,
 * signInWithCredential and startActivityForSignInWithProvider sign that account in.
 */
public class FirebaseAuth {
    /** Test hook: the account the next sign-ins return; null (the default) makes them fail. */
    public static volatile FirebaseUser testAccount;

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** No web sign-in is ever left pending here. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return signIn(credential.getProvider());
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, FederatedAuthProvider provider) {
        return signIn(provider.getProviderId());
    }

    private synchronized Task<AuthResult> signIn(String providerId) {
        FirebaseUser account = testAccount;
        if (account == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INTERNAL_ERROR",
                    "No sign-in service is available for " + providerId + "."));
        }
        currentUser = account;
        Map<String, Object> profile = new HashMap<>();
        profile.put("sub", account.getUid());
        if (account.getEmail() != null) {
            profile.put("email", account.getEmail());
        }
        if (account.getDisplayName() != null) {
            profile.put("name", account.getDisplayName());
        }
        return Tasks.forResult(new AuthResult(account, new AdditionalUserInfo(providerId, profile)));
    }
}
