// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served here): AdditionalUserInfo.
package com.google.firebase.auth;

import java.util.Map;

/** What the provider said about the account; for an OAuth provider, its id is "sub". */
public class AdditionalUserInfo {
    private final String providerId;
    private final Map<String, Object> profile;

    AdditionalUserInfo(String providerId, Map<String, Object> profile) {
        this.providerId = providerId;
        this.profile = profile;
    }

    public String getProviderId() {
        return providerId;
    }

    public Map<String, Object> getProfile() {
        return profile;
    }
}
