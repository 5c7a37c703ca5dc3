/*
 * Declares WebChromeClient's fullscreen custom-view callbacks: showing the view, hiding it, and
 * supplying a loading view.
 */
package com.evririo.lockscreen.plugins.webview;

import android.view.View;
import android.webkit.WebChromeClient;

interface VideoViewCallbacks {
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback);

    void onHideCustomView();

    View getVideoLoadingProgressView();
}
