/*
 * Declares WebViewClient's string-URL shouldOverrideUrlLoading; returning true stops the default
 * load.
 */
package com.evririo.lockscreen.plugins.webview;

interface UrlOverrideListener {
    boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url);
}
