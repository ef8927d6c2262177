package com.ixlenor.falibrary.widgets.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The app's web view, inflated from layouts. */
class MoWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs)
