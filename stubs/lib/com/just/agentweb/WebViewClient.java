// Stand-in for AgentWeb (com.just.agentweb, not served here): WebViewClient.
package com.just.agentweb;

/** The web view client an AgentWeb is given, handed to its WebView as is. */
public class WebViewClient extends android.webkit.WebViewClient {
}
