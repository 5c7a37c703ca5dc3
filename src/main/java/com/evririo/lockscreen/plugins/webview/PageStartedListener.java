/*
 * Declares WebViewClient's onPageStarted callback with the URL and the page favicon.
 */
package com.evririo.lockscreen.plugins.webview;

import android.graphics.Bitmap;

interface PageStartedListener {
    void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon);
}
