// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login 8.2.0 is served, but it needs an initialised
// SDK, its own login activity and the network; Facebook sign-in is a sign-in service, so it gets a plain stand-in): FacebookCallback.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
