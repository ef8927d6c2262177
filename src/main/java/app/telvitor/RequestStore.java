/*
 * Process-wide singleton that keeps at most one PendingRequest, stored as JSON under a single
 * preference key, so each save replaces the previous request.
 */
package app.telvitor;

import android.content.Context;

import java.util.Arrays;

import org.json.JSONException;

class RequestStore {
    private static final RequestStore instance = new RequestStore();

    private RequestStore() {
    }

    static RequestStore getInstance() {
        return instance;
    }

    /**
     * Returns null both when nothing has been stored and when the stored text fails to parse, so
     * callers cannot tell these cases apart.
     */
    PendingRequest loadRequest(Context context) {
        String requestJson = PersistentStore.readPreference("telviTor.request", context);
        if(requestJson != null) {
            try {
                return PendingRequest.fromJson(requestJson);
            } catch (JSONException e) {
                e.getMessage();
                Arrays.toString(e.getStackTrace());
            }
        }

        return null;
    }

    void saveRequest(PendingRequest request, Context context) {
        try {
            PersistentStore.writePreference("telviTor.request", request.toJson(), context);
        } catch (JSONException e) {
            e.getMessage();
            Arrays.toString(e.getStackTrace());
        }

    }
}
