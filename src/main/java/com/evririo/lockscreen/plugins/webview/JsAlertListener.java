/*
 * Declares WebChromeClient's onJsAlert callback, returning whether the alert was handled.
 */
package com.evririo.lockscreen.plugins.webview;

import android.webkit.JsResult;

interface JsAlertListener {
    boolean onJsAlert(android.webkit.WebView view, String url, String message, JsResult result);
}
