/*
 * Declares WebChromeClient's window callbacks; onCreateWindow returns whether resultMsg will
 * supply a window.
 */
package com.evririo.lockscreen.plugins.webview;

import android.os.Message;

interface WebWindowListener {
    boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    void onCloseWindow(android.webkit.WebView window);
}
