/*
 * Collects the file-chooser callbacks that WebChromeClient has offered across Android versions.
 * Three openFileChooser variants take a single-Uri callback; onShowFileChooser, on Lollipop and
 * later, passes a Uri-array callback along with chooser parameters.
 */
package com.evririo.lockscreen.plugins.webview;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

interface FileChooserListener {
    void openFileChooser(ValueCallback<Uri> uploadMsg);

    void openFileChooser(ValueCallback uploadMsg, String acceptType);

    void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    boolean onShowFileChooser(android.webkit.WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
