/*
 * Declares the deprecated error-code form of WebViewClient's onReceivedError callback.
 */
package com.evririo.lockscreen.plugins.webview;

interface ReceivedErrorListener {
    @SuppressWarnings("deprecation")
    void  onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl);
}
