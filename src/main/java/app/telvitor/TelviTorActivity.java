/*
 * Activity with no screen of its own: it hands its launching intent to a BrowserSwitcher, which
 * records the returned URI, and then finishes at once.
 */
package app.telvitor;

import android.app.Activity;
import android.os.Bundle;

public class TelviTorActivity extends Activity {
    BrowserSwitcher switcher;

    public TelviTorActivity() {
        this.switcher = BrowserSwitcher.create((String)null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.switcher.handleReturn(this.getIntent(), this);
        this.finish();
    }

}
