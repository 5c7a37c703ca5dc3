package com.evririo.magazinesdk;

import android.webkit.WebView;

/**
 * Gives access to the web view it holds.
 */
public interface WebViewHolder {
    WebView getWebView();
}
