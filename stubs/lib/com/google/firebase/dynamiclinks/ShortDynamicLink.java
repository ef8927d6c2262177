// Stand-in for Firebase Dynamic Links (firebase-dynamic-links 18.0.0 is served, but its builders lack the getters the
// Kotlin DSL needs and its link service needs Google Play services; -ktx is not served): ShortDynamicLink.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import java.util.List;

public interface ShortDynamicLink {
    Uri getShortLink();

    Uri getPreviewLink();

    List<? extends Warning> getWarnings();

    interface Warning {
        String getMessage();
    }
}
