// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served here): FirebaseUser.
package com.google.firebase.auth;

import android.net.Uri;
import androidx.annotation.Nullable;

/** A signed-in account. Tests build one and hand it to FirebaseAuth.testAccount. */
public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    public FirebaseUser(String uid, String displayName, String email, Uri photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
