// Stand-in for AgentWeb (com.just.agentweb, not served here): WebChromeClient.
package com.just.agentweb;

import android.webkit.WebView;

/** The chrome client an AgentWeb is given; its load progress drives the AgentWeb's progress bar. */
public class WebChromeClient extends android.webkit.WebChromeClient {
    AgentWeb.Indicator indicator;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (indicator != null) {
            indicator.setProgress(newProgress);
        }
    }
}
