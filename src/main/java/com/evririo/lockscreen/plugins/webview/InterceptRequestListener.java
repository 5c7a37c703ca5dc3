/*
 * Declares WebViewClient's shouldInterceptRequest; a non-null response replaces the network load.
 */
package com.evririo.lockscreen.plugins.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

interface InterceptRequestListener {
    WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request);
}
