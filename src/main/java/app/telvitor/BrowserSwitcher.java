/*
 * Completes a stored pending request when the app is reopened with a result intent, reading and
 * writing it through the shared RequestStore singleton.
 */
package app.telvitor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserSwitcher {
    private final RequestStore store;

    private BrowserSwitcher(Dispatcher swi, Config con, RequestStore request, String ifChaneUri) {
        this.store = request;
    }

    public static BrowserSwitcher create(String ifChangeUri) {
        return new BrowserSwitcher(Dispatcher.create(), Config.create(), RequestStore.getInstance(), ifChangeUri);
    }

    /**
     * A null intent, no stored request, or an intent without a data URI leaves storage untouched;
     * otherwise the URI and the "SUCCESS" state are saved back.
     */
    void handleReturn(Intent intent, Context context) {
        if(intent == null) {
            return;
        }
        Uri uri = intent.getData();
        PendingRequest request = this.store.loadRequest(context);
        if(request != null && uri != null) {
            request.setUri(uri);
            request.setState("SUCCESS");
            this.store.saveRequest(request, context);
        }
    }
}
