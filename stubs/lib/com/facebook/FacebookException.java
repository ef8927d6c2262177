// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login 8.2.0 is served, but it needs an initialised
// SDK, its own login activity and the network; Facebook sign-in is a sign-in service, so it gets a plain stand-in): FacebookException.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
