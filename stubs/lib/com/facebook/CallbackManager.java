// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login 8.2.0 is served, but it needs an initialised
// SDK, its own login activity and the network; Facebook sign-in is a sign-in service, so it gets a plain stand-in): CallbackManager.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Takes the activity results the host forwards to it and hands each to the callback registered for its request code. */
public interface CallbackManager {
    /** @return whether a registered callback handled the result */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Registration for the SDK's own classes (LoginManager). */
    void registerCallback(int requestCode, ResultHandler handler);

    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, ResultHandler> handlers = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultHandler handler = handlers.get(requestCode);
                    if (handler == null) {
                        return false;
                    }
                    handler.onActivityResult(resultCode, data);
                    return true;
                }

                @Override
                public void registerCallback(int requestCode, ResultHandler handler) {
                    handlers.put(requestCode, handler);
                }
            };
        }
    }
}
