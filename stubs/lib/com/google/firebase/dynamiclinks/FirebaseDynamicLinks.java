// Stand-in for Firebase Dynamic Links (firebase-dynamic-links 18.0.0 is served, but its builders lack the getters the
// Kotlin DSL needs and its link service needs Google Play services; -ktx is not served): FirebaseDynamicLinks.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Builds dynamic links and reads the deep link out of one that opened the app. Without the link
 * service, only a long link (one that carries its deep link as the "link" parameter) can be read;
 * for any other uri the result is null, as for an intent that carries no dynamic link.
 */
public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return getDynamicLink(intent == null ? null : intent.getData());
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLinkUri) {
        if (dynamicLinkUri == null || dynamicLinkUri.isOpaque()) {
            return Tasks.forResult(null);
        }
        String link = dynamicLinkUri.getQueryParameter("link");
        if (link == null || link.isEmpty()) {
            return Tasks.forResult(null);
        }
        int minimumVersion = 0;
        try {
            String amv = dynamicLinkUri.getQueryParameter("amv");
            minimumVersion = amv == null ? 0 : Integer.parseInt(amv);
        } catch (NumberFormatException ignored) {
            // not a version number: no minimum
        }
        return Tasks.forResult(new PendingDynamicLinkData(Uri.parse(link), minimumVersion));
    }
}
