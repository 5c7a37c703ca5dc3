package com.evririo.lockscreen.plugins.webview;

/**
 * A listener interface to the events,
 * dispatched by an instance of {@link android.webkit.WebChromeClient}
 */
interface WebViewChromeListener extends VideoViewCallbacks, WebWindowListener, JsAlertListener, ProgressListener, FileChooserListener {
}
