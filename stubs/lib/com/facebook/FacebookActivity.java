// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login 8.2.0 is served, but it needs an initialised
// SDK, its own login activity and the network; Facebook sign-in is a sign-in service, so it gets a plain stand-in): FacebookActivity.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity a login is started in. There is neither a Facebook app nor its web login here,
 * so it signs in nobody: it ends at once, cancelled.
 */
public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
