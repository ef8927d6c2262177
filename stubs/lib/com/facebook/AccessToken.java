// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login 8.2.0 is served, but it needs an initialised
// SDK, its own login activity and the network; Facebook sign-in is a sign-in service, so it gets a plain stand-in): AccessToken.
package com.facebook;

import java.util.Collections;
import java.util.Set;

/** The token a Facebook login gave the app, for the user it signed in. */
public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions == null ? Collections.<String>emptySet() : permissions;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
