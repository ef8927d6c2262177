// Stand-in for Firebase Dynamic Links (firebase-dynamic-links 18.0.0 is served, but its builders lack the getters the
// Kotlin DSL needs and its link service needs Google Play services; -ktx is not served): PendingDynamicLinkData.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** The deep link a dynamic link carried. */
public class PendingDynamicLinkData {
    private final Uri link;
    private final int minimumAppVersion;

    PendingDynamicLinkData(Uri link, int minimumAppVersion) {
        this.link = link;
        this.minimumAppVersion = minimumAppVersion;
    }

    public Uri getLink() {
        return link;
    }

    public int getMinimumAppVersion() {
        return minimumAppVersion;
    }
}
