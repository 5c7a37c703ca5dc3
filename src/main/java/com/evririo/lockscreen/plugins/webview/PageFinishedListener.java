/*
 * Declares WebViewClient's onPageFinished callback with the view and the loaded URL.
 */
package com.evririo.lockscreen.plugins.webview;

interface PageFinishedListener {
    void onPageFinished(android.webkit.WebView view, String url);
}
