/*
 * Declares WebChromeClient's onProgressChanged callback; progress runs from 0 to 100.
 */
package com.evririo.lockscreen.plugins.webview;

interface ProgressListener {
    void onProgressChanged(android.webkit.WebView view, int newProgress);
}
