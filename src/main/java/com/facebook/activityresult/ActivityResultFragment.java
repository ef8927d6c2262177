/*
 * A fragment that builds a helper object around itself when it is created, then passes every
 * activity result and every resume to that helper after the framework's own handling.
 */
package com.facebook.activityresult;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class ActivityResultFragment extends Fragment
{
    private a helper;
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        this.helper.f(requestCode, resultCode, intent);
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The helper is made only here, so both callbacks depend on onCreate having run first.
        this.helper = new a(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        this.helper.g();
    }
}
