// Stand-in for AgentWeb (com.just.agentweb, not served here): AgentWebConfig.
package com.just.agentweb;

import android.content.Context;

import java.io.File;

public final class AgentWebConfig {
    private AgentWebConfig() {
    }

    /** Deletes the web views' disk caches under the app's cache folder. */
    public static void clearDiskCache(Context context) {
        if (context == null) {
            return;
        }
        File cacheDir = context.getCacheDir();
        deleteRecursively(new File(cacheDir, "org.chromium.android_webview"));
        deleteRecursively(new File(cacheDir, "WebView"));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (file.exists()) {
            file.delete();
        }
    }
}
