/*
 * Carries one pending request's code, URI, state and optional metadata, and converts it to and
 * from a JSON string for storage.
 */
package app.telvitor;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

class PendingRequest {
    private final int requestCode;
    private Uri uri;
    private String state;
    private JSONObject metadata;

    PendingRequest(int requestCode, Uri uri, String state, JSONObject metadata) {
        this.uri = uri;
        this.state = state;
        this.requestCode = requestCode;
        this.metadata = metadata;
    }

    static PendingRequest fromJson(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        int requestCode = jsonObject.getInt("requestCode");
        String url = jsonObject.getString("url");
        String state = jsonObject.getString("state");
        JSONObject metadata = jsonObject.optJSONObject("metadata");
        return new PendingRequest(requestCode, Uri.parse(url), state, metadata);
    }

    void setState(String state) {
        this.state = state;
    }

    void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * The uri must be non-null here; metadata is left out when it is null, so fromJson reads it
     * back as null.
     */
    String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("requestCode", this.requestCode);
        jsonObject.put("url", this.uri.toString());
        jsonObject.put("state", this.state);
        if(this.metadata != null) {
            jsonObject.put("metadata", this.metadata);
        }

        return jsonObject.toString();
    }
}
